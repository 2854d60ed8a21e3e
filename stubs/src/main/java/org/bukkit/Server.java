// Stand-in for Bukkit's Server: one world, the players, the plug-ins, the console sender and a tick scheduler.
package org.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

	public static Server current;

	private record Task(long due, Runnable task) {
	}

	private final World world = new World("world");
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final PluginManager pluginManager = new PluginManager();
	private final List<Task> tasks = new ArrayList<>();
	private long tick;
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			System.out.println("[console] " + message);
		}

		public boolean hasPermission(String permission) {
			return true;
		}

		public String getName() {
			return "CONSOLE";
		}
	};

	public Server() {
		current = this;
	}

	public World getWorld(String name) {
		return world.getName().equals(name) ? world : null;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	// The player of that name, online or not, made at world spawn the first time.
	public Player player(String name) {
		return players.computeIfAbsent(name, n -> new Player(n, world.getSpawnLocation()));
	}

	public List<Player> getOnlinePlayers() {
		return players.values().stream().filter(Player::isOnline).toList();
	}

	/**
	 * An unknown id gives null here, unlike Bukkit, which returns an OfflinePlayer object even for
	 * a player who never joined.
	 */
	public OfflinePlayer getOfflinePlayer(UUID id) {
		return players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
	}

	public boolean dispatchCommand(CommandSender sender, String line) {
		String[] words = line.split(" ");
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		for(JavaPlugin plugin : pluginManager.getPlugins()) {
			Command command = plugin.getCommand(words[0].toLowerCase());
			if(command != null && plugin.isEnabled()) return command.execute(sender, words[0], args);
		}
		return false;
	}

	public void runTaskLater(Runnable task, long delay) {
		tasks.add(new Task(tick + delay, task));
	}

	public void tick() {
		tick++;
		for(Task t : new ArrayList<>(tasks)) {
			if(t.due() <= tick) {
				tasks.remove(t);
				t.task().run();
			}
		}
	}

}
