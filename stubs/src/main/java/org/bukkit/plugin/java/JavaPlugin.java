// Stand-in for Bukkit's JavaPlugin: a plug-in's name, data folder plugins/<name>/, config.yml, resources and commands.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {

	private static String loading;

	// Set before the subclass's own fields, so its field initialisers can use getDataFolder().
	private final String name = loading;
	private final File dataFolder = new File("plugins", name);
	private final Map<String, Command> commands = new HashMap<>();
	private FileConfiguration config;
	private boolean enabled;

	public static JavaPlugin create(String name, String main, ClassLoader loader, Iterable<String> commands) throws ReflectiveOperationException {
		loading = name;
		JavaPlugin plugin = (JavaPlugin) Class.forName(main, true, loader).getDeclaredConstructor().newInstance();
		commands.forEach(c -> plugin.commands.put(c, new Command(c)));
		return plugin;
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public String getName() {
		return name;
	}

	public Server getServer() {
		return Server.current;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Runs onEnable or onDisable on every call, even with no change; Bukkit acts only when the
	 * state changes.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if(enabled) {
			onEnable();
		}else {
			onDisable();
		}
	}

	public Command getCommand(String name) {
		return commands.get(name);
	}

	public FileConfiguration getConfig() {
		// Only the file on disk is read; Bukkit also takes the jar's config.yml as defaults.
		if(config == null) config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
		return config;
	}

	public void saveDefaultConfig() {
		saveResource("config.yml", false);
	}

	public void saveResource(String path, boolean replace) {
		File out = new File(dataFolder, path);
		if(!replace && out.exists()) return;
		out.getParentFile().mkdirs();
		try(InputStream in = getClass().getClassLoader().getResourceAsStream(path)) {
			Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}catch(IOException e) {
			throw new UncheckedIOException(e);
		}
	}

}
