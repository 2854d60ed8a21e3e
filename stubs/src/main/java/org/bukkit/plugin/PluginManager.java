// Stand-in for Bukkit's PluginManager: loads plug-ins through plugin.yml, registers @EventHandler methods and calls them in priority order.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {

	private record Handler(Listener listener, Method method, EventHandler annotation) {
	}

	private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
	private final List<Handler> handlers = new ArrayList<>();

	public JavaPlugin getPlugin(String name) {
		return plugins.get(name);
	}

	public List<JavaPlugin> getPlugins() {
		return new ArrayList<>(plugins.values());
	}

	public boolean isPluginEnabled(String name) {
		return plugins.containsKey(name) && plugins.get(name).isEnabled();
	}

	public JavaPlugin add(JavaPlugin plugin) {
		plugins.put(plugin.getName(), plugin);
		return plugin;
	}

	// A jar or a class folder, in its own class loader, as its plugin.yml says.
	@SuppressWarnings("unchecked")
	public JavaPlugin load(File path) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] {path.toURI().toURL()}, getClass().getClassLoader());
		Map<String, Object> yml;
		try(InputStream in = loader.findResource("plugin.yml").openStream()) {
			yml = new Yaml().load(in);
		}
		Map<String, Object> commands = (Map<String, Object>) yml.getOrDefault("commands", Map.of());
		return add(JavaPlugin.create((String) yml.get("name"), (String) yml.get("main"), loader, commands.keySet()));
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		// Only public methods, inherited ones included, are scanned, and the plugin argument is
		// unused; Bukkit also registers the listener's own non-public handlers and checks that the
		// plugin is enabled.
		for(Method m : listener.getClass().getMethods()) {
			EventHandler a = m.getAnnotation(EventHandler.class);
			if(a != null) handlers.add(new Handler(listener, m, a));
		}
		handlers.sort(Comparator.comparing(h -> h.annotation().priority()));
	}

	public void callEvent(Event event) {
		for(Handler h : new ArrayList<>(handlers)) {
			if(!h.method().getParameterTypes()[0].isInstance(event) || h.annotation().ignoreCancelled() && event.isCancelled()) continue;
			try {
				h.method().invoke(h.listener(), event);
			}catch(InvocationTargetException e) {
				e.getCause().printStackTrace();
			}catch(IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

}
