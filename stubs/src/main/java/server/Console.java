// Stand-in game server: loads ./plugins/*.jar (and any jar or class folder given as an argument) and runs the console lines read from standard input.
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Console {

	private final Server server = new Server();
	private final PluginManager plugins = server.getPluginManager();

	public static void main(String[] args) throws Exception {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
		List<File> paths = new ArrayList<>();
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		if(jars != null) paths.addAll(Arrays.asList(jars));
		for(String arg : args) paths.add(new File(arg));
		new Console().run(paths);
	}

	private void run(List<File> paths) throws Exception {
		for(File path : paths) {
			JavaPlugin plugin = plugins.load(path);
			plugin.setEnabled(true);
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for(String line; (line = in.readLine()) != null; ) {
			line = line.trim();
			if(line.isEmpty() || line.startsWith("#")) continue;
			System.out.println("> " + line);
			if(line.equals("stop")) break;
			try {
				act(line.split(" "), line);
			}catch(Exception e) {
				System.out.println("-> error: " + e);
			}
		}
		List<JavaPlugin> enabled = plugins.getPlugins();
		for(int i = enabled.size() - 1; i >= 0; i--) enabled.get(i).setEnabled(false);
	}

	private boolean fire(Event event) {
		plugins.callEvent(event);
		if(event instanceof Cancellable) System.out.println(event.isCancelled() ? "-> cancelled" : "-> allowed");
		return !event.isCancelled();
	}

	private static String rest(String line, int words) {
		return line.split(" ", words + 1)[words];
	}

	private void act(String[] a, String line) {
		Player p = a.length > 1 ? server.player(a[1]) : null;
		switch(a[0]) {
		case "join" -> {
			p.setOnline(true);
			p.getWorld().add(p);
			plugins.callEvent(new PlayerJoinEvent(p));
		}
		case "quit" -> {
			p.setOnline(false);
			p.remove();
		}
		case "op" -> p.setOp(true);
		case "cmd" -> {
			String message = rest(line, 2);
			if(fire(new PlayerCommandPreprocessEvent(p, message))) server.dispatchCommand(p, message.substring(1));
		}
		case "console" -> server.dispatchCommand(server.getConsoleSender(), rest(line, 1));
		case "tick" -> {
			for(int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) server.tick();
		}
		case "state" -> System.out.println("uuid=" + p.getUniqueId() + " online=" + p.isOnline() + " health=" + p.getHealth() + " loc=" + p.getLocation()
				+ " slot=" + p.getInventory().getHeldItemSlot() + " walk=" + p.getWalkSpeed() + " collidable=" + p.isCollidable() + " pickup=" + p.getCanPickupItems()
				+ " invisible=" + p.isInvisible() + " invulnerable=" + p.isInvulnerable() + " glowing=" + p.isGlowing() + " flight=" + p.getAllowFlight()
				+ " flying=" + p.isFlying() + " fire=" + p.getFireTicks() + " absorption=" + p.getAbsorptionAmount() + " exp=" + p.getTotalExperience()
				+ " effects=" + String.join(",", p.getActivePotionEffects().stream().map(Object::toString).toList()));
		case "inv" -> {
			for(int i = 0; i < p.getInventory().getSize(); i++) {
				ItemStack item = p.getInventory().getItem(i);
				if(item == null) continue;
				List<String> lore = item.getItemMeta().getLore();
				System.out.println(i + " " + item.getType() + " x" + item.getAmount() + " name=" + item.getItemMeta().getDisplayName() + " lore=" + (lore == null ? "" : String.join("|", lore)));
			}
		}
		default -> System.out.println("-> unknown line");
		}
	}

}
