/*
 * Handles /respawn and /fix. With one argument, an admin acts on a named online player. With none,
 * a player acts on himself. Any other count gets the usage message. Being dead is read from the
 * player's YAML file. respawn moves the player to the saved death location, puts back the state
 * stored at death, deletes those keys and saves the file.
 */
package me.nordevik.respawn.commands;

import java.io.File;
import java.io.IOException;
import java.util.List;

import me.nordevik.respawn.Main;
import me.nordevik.respawn.utils.Colors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;

public class ReSpawnCommand implements CommandExecutor{
	
	private Main main;

	public ReSpawnCommand(Main main) {
		this.main = main;
		// Both commands share this executor, and onCommand tells them apart by cmd.getName()
		// rather than the typed label.
		main.getCommand("respawn").setExecutor(this);
		main.getCommand("fix").setExecutor(this);
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(args.length == 1) {
			if(sender.hasPermission("respawn.admin")) {
				// Names match case-insensitively and only against online players. The first match
				// returns. If the loop ends without a match, "player-not-found" is sent.
				for(Player p : main.getServer().getOnlinePlayers()) {
					if(p.getName().equalsIgnoreCase(args[0])) {
						if(cmd.getName().equalsIgnoreCase("respawn")) {
							if(isDead(p)) {
								respawn(p, false);
							}else {
								sender.sendMessage(Colors.paint(main.getLocale().getString("player-alive")));
							}
							return true;
						}else {
							// When /fix targets a player who is not dead, it resets his flags to
							// plain defaults (0.2 is Bukkit's default walk speed), strips all
							// potion effects and sends him to world spawn.
							if(isDead(p)) {
								respawn(p, false);
							}else {
								p.setCollidable(true);
								p.setCanPickupItems(true);
								p.setInvisible(false);
								p.setInvulnerable(false);
								p.setWalkSpeed(0.2F);
								p.getActivePotionEffects().forEach(e -> p.removePotionEffect(e.getType()));
								p.teleport(p.getWorld().getSpawnLocation());
								p.sendMessage(Colors.paint(main.getLocale().getString("respawned-with-command")));
							}
							return true;
						}
					}
				}
				sender.sendMessage(Colors.paint(main.getLocale().getString("player-not-found")));
			}else {
				sender.sendMessage(Colors.paint(main.getLocale().getString("no-permission")));
			}
		}else if(args.length != 0){
			sender.sendMessage(Colors.paint(main.getLocale().getString("args")));
		}else {
			if(sender instanceof Player) {
				Player p = (Player) sender;
				if(cmd.getName().equalsIgnoreCase("respawn")) {
					if(isDead(p)) {
						respawn(p, true);
					}else {
						sender.sendMessage(Colors.paint(main.getLocale().getString("you-are-alive")));
					}
				}else {
					// Unlike /respawn on oneself, /fix on oneself needs the admin permission.
					if(p.hasPermission("respawn.admin")) {
						p.setCollidable(true);
						p.setCanPickupItems(true);
						p.setInvisible(false);
						p.setInvulnerable(false);
						p.setWalkSpeed(0.2F);
						p.getActivePotionEffects().forEach(e -> p.removePotionEffect(e.getType()));
						p.teleport(p.getWorld().getSpawnLocation());
						p.sendMessage(Colors.paint(main.getLocale().getString("respawned")));
					}else {
						sender.sendMessage(Colors.paint(main.getLocale().getString("no-permission")));
					}
				}
			}else {
				sender.sendMessage(Colors.paint(main.getLocale().getString("no-console")));
			}
		}
		
		// Returning true in every branch stops Bukkit from printing the plugin.yml usage text.
		return true;
	}
	
	/**
	 * A player with no file counts as alive. A file without an is-dead key also gives false.
	 */
	private boolean isDead(Player player) {
		File f = new File(main.getDataFolder() + "/players", player.getUniqueId().toString() + ".yml");
		if(f.exists()) {
			FileConfiguration conf = YamlConfiguration.loadConfiguration(f);
			return conf.getBoolean("is-dead");
		}else {
			return false;
		}
	}
	
	@SuppressWarnings("unchecked")
	private void respawn(Player p, boolean self) {
		File f = new File(main.getDataFolder() + "/players", p.getUniqueId().toString() + ".yml");
		FileConfiguration conf = YamlConfiguration.loadConfiguration(f);
		
		// Only the player's current world is searched, for the entity whose runtime id was stored
		// as entity-id. The first match is removed.
		for(Entity e : p.getWorld().getEntities()) {
			if(e.getEntityId() == conf.getInt("entity-id")) {
				e.remove();
				break;
			}
		}
		
		conf.set("is-dead", false);
		if(p != null && p.isOnline()) {
			p.teleport(conf.getLocation("death-location"));
			
			if(main.getConfig().getBoolean("keep-exp")) p.setTotalExperience(conf.getInt("total-exp"));
			
			// The inventory is always emptied. It is refilled only when keep-inventory is on.
			// Section keys are slot numbers, so "inventory.5" goes back into slot 5.
			p.getInventory().clear();
			if(main.getConfig().getBoolean("keep-inventory") && conf.contains("inventory")) {
				for(String item : conf.getConfigurationSection("inventory").getKeys(false)) {
					p.getInventory().setItem(Integer.valueOf(item), conf.getItemStack("inventory." + item));
				}
				
			}
			
			// These keys are cleared whether or not they were restored.
			conf.set("inventory", null);
			conf.set("total-exp", null);
			conf.set("death-location", null);
			
			// Each saved attribute is applied and then removed. A missing key gives the getter's
			// default. For example, an absent walk-speed yields getDouble 0.0, so the walk speed
			// is set to 0.
			p.setAbsorptionAmount(conf.getDouble("absorption"));
			conf.set("absorption", null);
			p.setAllowFlight(conf.getBoolean("allow-flight"));
			conf.set("allow-flight", null);
			p.setCanPickupItems(conf.getBoolean("can-pickup"));
			conf.set("can-pickup", null);
			p.setFireTicks(conf.getInt("fire-ticks"));
			conf.set("fire-ticks", null);
			p.setWalkSpeed((float) conf.getDouble("walk-speed"));
			conf.set("walk-speed", null);
			p.setCollidable(conf.getBoolean("collidable"));
			conf.set("collidable", null);
			p.setFlying(conf.getBoolean("flying"));
			conf.set("flying", null);
			p.setInvisible(conf.getBoolean("invisible"));
			conf.set("invisible", null);
			p.setInvulnerable(conf.getBoolean("invulnerable"));
			conf.set("invulnerable", null);
			p.setGlowing(false);
			
			// All current effects are removed first. The saved list then replaces them, with the
			// unchecked cast assuming it holds PotionEffect objects.
			p.getActivePotionEffects().forEach(eff -> p.removePotionEffect(eff.getType()));
			if(conf.contains("potion-effects")) {
				p.addPotionEffects((List<PotionEffect>) conf.getList("potion-effects"));
				conf.set("potion-effects", null);
			}
			
			conf.set("entity-id", null);
			
			try {
				// If saving fails, only the console is told. The file keeps is-dead true and the
				// old keys, so isDead still reports the player as dead.
				conf.save(f);
			} catch (IOException ex) {
				main.send("§cERROR! Can not save file for §f" + p.getName() + "§c on respawn attempt. Report to developer.");
			}
			
			// self is true only for a player's own /respawn, which decides the message key.
			if(!self) {
				p.sendMessage(Colors.paint(main.getLocale().getString("respawned-with-command")));
			}else {
				p.sendMessage(Colors.paint(main.getLocale().getString("respawned")));
			}
			
		}
		
	}

}
