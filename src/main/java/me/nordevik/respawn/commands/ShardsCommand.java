/*
 * Answers /shards with a shard count. With no arguments, a player sees his own count. With one
 * argument, an admin sees an online player's count. Anything else gets the "args-shards" usage
 * message. getShards reads the count from the player's YAML file, or uses the configured starting
 * amount for players who have no file yet.
 */
package me.nordevik.respawn.commands;

import java.io.File;

import me.nordevik.respawn.Main;
import me.nordevik.respawn.utils.Colors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class ShardsCommand implements CommandExecutor{
	
	private Main main;

	public ShardsCommand(Main main) {
		this.main = main;
		main.getCommand("shards").setExecutor(this);
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(args.length == 0) {
			if(sender instanceof Player) {
				Player p = (Player) sender;
				p.sendMessage(Colors.paint(main.getLocale().getString("shards-amount").replace("%shards%", getShards(p))));
			}else {
				sender.sendMessage(Colors.paint(main.getLocale().getString("no-console")));
			}
		}else if(args.length == 1) {
			if(sender.hasPermission("respawn.admin")) {
				for(Player p : main.getServer().getOnlinePlayers()) {
					if(p.getName().equalsIgnoreCase(args[0])) {
						// %player% is filled with the name as typed in args[0], not the player's
						// stored capitalisation.
						sender.sendMessage(Colors.paint(main.getLocale().getString("shards-amount-player").replace("%player%", args[0]).replace("%shards%", getShards(p))));
						return true;
					}
				}
				sender.sendMessage(Colors.paint(main.getLocale().getString("player-not-found")));
			}else {
				sender.sendMessage(Colors.paint(main.getLocale().getString("no-permission")));
			}
		}else {
			sender.sendMessage(Colors.paint(main.getLocale().getString("args-shards")));
		}
		return true;
	}
	
	/**
	 * The count is returned as a String for placeholder replacement. A file that exists but has no
	 * shards key gives 0, not new-players-shards.
	 */
	private String getShards(Player player) {
		File f = new File(main.getDataFolder() + "/players", player.getUniqueId().toString() + ".yml");
		if(f.exists()) {
			FileConfiguration conf = YamlConfiguration.loadConfiguration(f);
			return conf.getInt("shards") + "";
		}else {
			return main.getConfig().getInt("new-players-shards") + "";
		}
	}
	
}
