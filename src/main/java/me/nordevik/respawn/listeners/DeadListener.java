/*
 * Keeps a player whose YAML file has is-dead set from affecting the world: block, chat, command,
 * drop, leash, game-mode and consume events are cancelled for him. His right-clicks with an item
 * pick a way back. Every handler calls isDead, which reads the file from disk each time. respawn
 * teleports by mode, restores the state saved at death, saves the file and then removes the
 * player's stand entity.
 */
package me.nordevik.respawn.listeners;

import java.io.File;
import java.io.IOException;
import java.util.List;

import me.nordevik.respawn.Main;
import me.nordevik.respawn.utils.Colors;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.PlayerLeashEntityEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scheduler.BukkitRunnable;

public class DeadListener implements Listener{
	
	private Main main;

	/**
	 * The listener registers itself on construction, so creating it once in onEnable is all that
	 * is needed.
	 */
	public DeadListener(Main main) {
		this.main = main;
		main.getServer().getPluginManager().registerEvents(this, main);
	}
	
	@EventHandler
	public void onInteract(PlayerInteractEvent e) {
		if(isDead(e.getPlayer())) {
			Player p = e.getPlayer();
			// Only right-clicks with a non-air item choose an option. Other clicks by a dead
			// player fall through and are still cancelled below.
			if((e.getAction().equals(Action.RIGHT_CLICK_BLOCK) || e.getAction().equals(Action.RIGHT_CLICK_AIR)) && (e.getItem() != null && !e.getItem().getType().equals(Material.AIR))) {
				// the held hotbar slot selects the respawn option
				switch(p.getInventory().getHeldItemSlot()) {
				// With respawn-shard on, slot 0 costs one shard. For example, a count of 1 is
				// saved as 0 and the player respawns. The save happens before respawn because
				// respawn reloads the file; saving this older copy afterwards would write back
				// is-dead and the keys respawn clears.
				case 0:
					if(main.getConfig().getBoolean("respawn-shard")) {
						File f = new File(main.getDataFolder() + "/players", p.getUniqueId().toString() + ".yml");
						FileConfiguration conf = YamlConfiguration.loadConfiguration(f);
						if(conf.getInt("shards") > 0) {
							conf.set("shards", conf.getInt("shards") - 1);
							try {
								conf.save(f);
							} catch (IOException e1) {
								main.send("§cERROR! Can not save file for §f" + p.getName() + "§c on self respawn attempt. Report to developer.");
							}
							respawn(p, "here");
						}else {
							p.sendMessage(Colors.paint(main.getLocale().getString("no-shards")));
						}
					}else {
						respawn(p, "here");
					}
					break;
				case 1:
					// Slot 1 is the same choice, delayed. The shard check runs when the task
					// fires, not at the click, and each click schedules another task; a task that
					// finds the player already back does nothing.
					BukkitRunnable r = new BukkitRunnable() {
						
						@Override
						public void run() {
							if(!isDead(p)) return;
							if(main.getConfig().getBoolean("respawn-shard")) {
								File f = new File(main.getDataFolder() + "/players", p.getUniqueId().toString() + ".yml");
								FileConfiguration conf = YamlConfiguration.loadConfiguration(f);
								if(conf.getInt("shards") > 0) {
									conf.set("shards", conf.getInt("shards") - 1);
									try {
										conf.save(f);
									} catch (IOException ex) {
										main.send("§cERROR! Can not save file for §f" + p.getName() + "§c on self respawn attempt. Report to developer.");
									}
									respawn(p, "here");
								}else {
									p.sendMessage(Colors.paint(main.getLocale().getString("no-shards")));
								}
							}else {
								respawn(p, "here");
							}
						}
					};
					// The delay is given in seconds and converted to ticks at 20 per second. For
					// example, later-respawn-seconds of 5 schedules the task 100 ticks later.
					r.runTaskLater(main, main.getConfig().getInt("later-respawn-seconds") * 20L);
					break;
				case 2:
					respawn(p, "world");
					break;
				case 3:
					respawn(p, "eHome");
					break;
				case 4:
					respawn(p, "ws");
					break;
				// Slot 8 does not respawn. It flips the respawn-allow flag on the armor stand in
				// the death world whose respawn-uuid tag equals the player's UUID. The message
				// shows the new value: a stored 0 reports the config's "true" text and is saved as
				// 1. Slots 5 to 7 do nothing.
				case 8:
					File f = new File(main.getDataFolder() + "/players", p.getUniqueId().toString() + ".yml");
					FileConfiguration conf = YamlConfiguration.loadConfiguration(f);
					for(Entity en : conf.getLocation("death-location").getWorld().getEntities()) {
						if(en.getType().equals(EntityType.ARMOR_STAND) && en.getPersistentDataContainer().has(new NamespacedKey(main, "respawn-uuid"), PersistentDataType.STRING)) {
							if(en.getPersistentDataContainer().get(new NamespacedKey(main, "respawn-uuid"), PersistentDataType.STRING).equals(p.getUniqueId().toString())) {
								int allow = en.getPersistentDataContainer().get(new NamespacedKey(main, "respawn-allow"), PersistentDataType.INTEGER);
								p.sendMessage(Colors.paint(main.getLocale().getString("respawn-changed").replace("%value%", allow == 0 ? main.getConfig().getString("true") : main.getConfig().getString("false"))));
								en.getPersistentDataContainer().set(new NamespacedKey(main, "respawn-allow"), PersistentDataType.INTEGER, allow == 0 ? 1 : 0);
								break;
							}
						}
					}
					break;
				}
			}
			
			// All interaction by a dead player is cancelled, including the click that chose a
			// respawn option.
			e.setCancelled(true);
		}
	}
	
	@SuppressWarnings("unchecked")
	private void respawn(Player p, String mode) {
		File f = new File(main.getDataFolder() + "/players", p.getUniqueId().toString() + ".yml");
		FileConfiguration conf = YamlConfiguration.loadConfiguration(f);
		// The world and stand id are read up front because death-location and entity-id are
		// cleared before the stand is removed at the end.
		World w = conf.getLocation("death-location").getWorld();
		int standId = conf.getInt("entity-id");
		
		// This is set only in memory. The early returns for no home or no shrine skip every save,
		// so the file still marks the player dead and he stays a ghost.
		conf.set("is-dead", false);
		
		if(p.isOnline()) {
			switch(mode) {
			case "eHome":
				if(main.getEssentials().getUser(p).hasHome()) {
					p.teleport(main.getEssentials().getUser(p).getHome(main.getEssentials().getUser(p).getHomes().get(0)));
				}else {
					p.sendMessage(Colors.paint(main.getLocale().getString("no-home")));
					return;
				}
				break;
			case "world":
				p.teleport(conf.getLocation("death-location").getWorld().getSpawnLocation());
				break;
			case "here":
				p.teleport(conf.getLocation("death-location"));
				break;
			case "ws":
				// WayShrines computes the target location, and null means there is no shrine to
				// use.
				Location loc = main.getWayShrines().calculateRespawn(p);
				if(loc != null) {
					p.teleport(loc);
				}else {
					p.sendMessage(Colors.paint(main.getLocale().getString("no-shrines")));
					return;
				}
				break;
			}
			
			if(main.getConfig().getBoolean("keep-exp")) p.setTotalExperience(conf.getInt("total-exp"));
			
			p.getInventory().clear();
			if(main.getConfig().getBoolean("keep-inventory") && conf.contains("inventory")) {
				// Section keys are slot numbers. Items go back only when keep-inventory is on,
				// after the clear above.
				for(String item : conf.getConfigurationSection("inventory").getKeys(false)) p.getInventory().setItem(Integer.valueOf(item), conf.getItemStack("inventory." + item));
			}
			
			conf.set("inventory", null);
			conf.set("entity-id", null);
			conf.set("total-exp", null);
			
			// Each saved attribute is applied and then removed. Missing keys give the getters' 0
			// or false defaults.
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
			
			p.getActivePotionEffects().forEach(eff -> p.removePotionEffect(eff.getType()));
			if(conf.contains("potion-effects")) {
				p.addPotionEffects((List<PotionEffect>) conf.getList("potion-effects"));
				conf.set("potion-effects", null);
			}
			
			conf.set("death-location", null);
			
			p.sendMessage(Colors.paint(main.getLocale().getString("respawned")));
			
			try {
				conf.save(f);
			} catch (IOException ex) {
				main.send("§cERROR! Can not save file for §f" + p.getName() + "§c on self respawn attempt. Report to developer.");
			}
		}else {
			try {
				conf.save(f);
			} catch (IOException ex) {
				main.send("§cERROR! Can not save file for §f" + p.getName() + "§c on self respawn attempt. Report to developer.");
			}
		}
		
		// Only now, so a ghost without a home or shrine keeps his stand.
		for(Entity e : w.getEntities()) {
			if(e.getEntityId() == standId) {
				e.remove();
				break;
			}
		}
	}
	
	@EventHandler
	public void onBreak(BlockBreakEvent e) {
		if(isDead(e.getPlayer())) {
			e.setCancelled(true);
		}
	}
	
	@EventHandler
	public void onPlace(BlockPlaceEvent e) {
		if(isDead(e.getPlayer())) {
			e.setCancelled(true);
		}
	}
	
	@EventHandler
	public void onLeash(PlayerLeashEntityEvent e) {
		if(isDead(e.getPlayer())) {
			e.setCancelled(true);
		}
	}
	
	@EventHandler
	public void onChat(AsyncPlayerChatEvent e) {
		if(isDead(e.getPlayer())) {
			e.setCancelled(true);
		}
	}
	
	@EventHandler
	public void onCommand(PlayerCommandPreprocessEvent e) {
		if(isDead(e.getPlayer())) {
			// A dead player may send only the bare "/respawn" (matched case-insensitively, with no
			// arguments) and any /login or /l command, which is judged by its first word. For
			// example, "/login pw" passes while "/respawn Steve" is cancelled.
			if(!e.getMessage().equalsIgnoreCase("/respawn") && !e.getMessage().split(" ")[0].equalsIgnoreCase("/login") && !e.getMessage().split(" ")[0].equalsIgnoreCase("/l")) e.setCancelled(true);
		}
	}
	
	@EventHandler
	public void onDrop(PlayerDropItemEvent e) {
		if(isDead(e.getPlayer())) {
			e.setCancelled(true);
		}
	}
	
	@EventHandler
	public void onGameModeChange(PlayerGameModeChangeEvent e) {
		if(isDead(e.getPlayer())) {
			e.setCancelled(true);
		}
	}
	
	@EventHandler
	public void onConsume(PlayerItemConsumeEvent e) {
		if(isDead(e.getPlayer())) {
			e.setCancelled(true);
		}
	}
	
	/**
	 * A missing file or missing is-dead key counts as alive.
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

}
