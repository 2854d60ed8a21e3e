/*
 * Replaces lethal player damage with a ghost state instead of a real death. The player's stats,
 * effects and inventory are saved to a per-player YAML file in the data folder's players
 * directory, an armor stand marks the spot, and the player is made invisible and invulnerable. The
 * same file holds the shard count, which killing blows can raise, and an "is-dead" flag that
 * isAlive reads to stop ghosts from damaging other entities. Option items built once in the
 * constructor are given out two ticks after the ghost state begins, and respawn reads the file
 * back, restores each saved value and removes the marker stand.
 */
package me.nordevik.respawn.listeners;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import me.nordevik.respawn.Main;
import me.nordevik.respawn.utils.Colors;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public class LethalDamageListener implements Listener{

	private Main main;
	/**
	 * Single shared stack whose lore is rewritten with the current shard count each time it is
	 * handed out.
	 */
	private ItemStack shard;
	/**
	 * Option items stay AIR when their option or plugin is off, so putting them into a slot leaves
	 * that slot empty.
	 */
	private ItemStack ws=new ItemStack(Material.AIR,1);
	private ItemStack eHome=new ItemStack(Material.AIR,1);
	private ItemStack here=new ItemStack(Material.AIR,1);
	private ItemStack hereLater=new ItemStack(Material.AIR,1);
	private ItemStack wSpawn=new ItemStack(Material.AIR,1);
	/**
	 * Material.valueOf throws if a configured material name matches no constant, so a bad name
	 * stops construction. Registering at the end means building the object is enough to start
	 * receiving events.
	 */
	public LethalDamageListener(Main main) {
		this.main = main;
		shard = new ItemStack(Material.valueOf(main.getConfig().getString("shard-material")),1);
		ItemMeta m = shard.getItemMeta();
		m.setDisplayName(Colors.paint(main.getConfig().getString("shard-name")));
		shard.setItemMeta(m);
		if(main.getConfig().getBoolean("enable-here-respawn")){
			here = new ItemStack(Material.valueOf(main.getConfig().getString("here-material")),1);
			m = here.getItemMeta();
			m.setDisplayName(Colors.paint(main.getConfig().getString("here-name")));
			here.setItemMeta(m);
		}
		if(main.getConfig().getBoolean("enable-here-later-respawn")){
			hereLater = new ItemStack(Material.valueOf(main.getConfig().getString("here-later-material")),1);
			m = hereLater.getItemMeta();
			// The %value% placeholder becomes the delay, e.g. later-respawn-seconds 10 puts "10"
			// into the item name.
			m.setDisplayName(Colors.paint(main.getConfig().getString("here-later-name").replace("%value%", main.getConfig().getInt("later-respawn-seconds")+"")));
			hereLater.setItemMeta(m);
		}
		if(main.getConfig().getBoolean("enable-spawnpoint-respawn")){
		wSpawn = new ItemStack(Material.valueOf(main.getConfig().getString("spawnpoint-material")),1);
		m = wSpawn.getItemMeta();
		m.setDisplayName(Colors.paint(main.getConfig().getString("spawnpoint-name")));
		wSpawn.setItemMeta(m);
		}
		// The Essentials and WayShrines items are only built when that plugin is enabled and its
		// option is on.
		if(main.getServer().getPluginManager().isPluginEnabled("Essentials")&&main.getConfig().getBoolean("enable-essentials-home-respawn")){
			eHome = new ItemStack(Material.valueOf(main.getConfig().getString("essentials-home-material")),1);
			m = eHome.getItemMeta();
			m.setDisplayName(Colors.paint(main.getConfig().getString("essentials-home-name")));
			eHome.setItemMeta(m);
		}
		if(main.getServer().getPluginManager().isPluginEnabled("WayShrines")&&main.getConfig().getBoolean("enable-wayshrines-respawn")){
			ws = new ItemStack(Material.valueOf(main.getConfig().getString("wayshrines-material")),1);
			m = ws.getItemMeta();
			m.setDisplayName(Colors.paint(main.getConfig().getString("wayshrines-name")));
			ws.setItemMeta(m);
		}
		main.getServer().getPluginManager().registerEvents(this, main);
	}
	/**
	 * Runs after the LOWEST handler below, and ignoreCancelled skips the event if that handler
	 * already cancelled it.
	 */
	@EventHandler(ignoreCancelled = true,priority = EventPriority.LOW)
	public void onLethalDamage(EntityDamageEvent e){
		// Cancel first and uncancel only the cases that should take normal damage. Lethal hits on
		// players stay cancelled and become a ghost state, and NPC-tagged players take no damage
		// at all.
		e.setCancelled(true);
		if(e.getEntity().getType()==EntityType.PLAYER){
			if(!e.getEntity().hasMetadata("NPC")){
				Player p = (Player)e.getEntity();
				// Damage equal to the current health is lethal too.
				if(e.getFinalDamage()>=p.getHealth()){
					if(main.getConfig().getBoolean("broadcast-death")){
						if(main.getConfig().getBoolean("broadcast-in-radius")){
							// The radius is used as half-size on all three axes, so r = 30 reaches
							// players inside a 60-block cube around the victim.
							int r = main.getConfig().getInt("broadcast-radius");
							for(Entity en : p.getNearbyEntities(r, r, r)){
								if(en.getType().equals(EntityType.PLAYER)){
									en.sendMessage(Colors.paint(main.getLocale().getString("death-broadcast").replace("%name%", p.getName())));
								}
							}
						}else{
							main.getServer().getOnlinePlayers().forEach(pl->pl.sendMessage(Colors.paint(main.getLocale().getString("death-broadcast").replace("%name%", p.getName()))));
						}
					}
					if(main.getConfig().getBoolean("send-death")){
						p.sendMessage(Colors.paint(main.getLocale().getString("death-message")));
					}
					// The death messages go out before kill changes the player's state.
					kill(p);
				}else{
					e.setCancelled(false);
				}
			}else{
				e.setCancelled(true);
			}
		}else{
			e.setCancelled(false);
		}
	}
	/**
	 * Damage-by-entity events also reach the EntityDamageEvent handler. LOWEST makes this one run
	 * first, so shards are awarded before the other handler cancels the hit, and a cancel here
	 * stops that handler.
	 */
	@EventHandler(ignoreCancelled = true,priority = EventPriority.LOWEST)
	public void onLethalDamage(EntityDamageByEntityEvent e){
		if(e.getEntity().getType()==EntityType.PLAYER){
			Player p = (Player)e.getEntity();
			if(e.getFinalDamage()>=p.getHealth()){
				if(e.getDamager().getType().equals(EntityType.PLAYER)){
					Player killer = (Player)e.getDamager();
					if(main.getConfig().getBoolean("gain-shards-on-kill-player")){
						Random r = new Random();
						// nextInt(100)+1 gives 1 to 100, so a chance of 25 succeeds on rolls 1 to
						// 25. A chance of 0 never succeeds and 100 always does.
						if(r.nextInt(100)+1<=main.getConfig().getInt("gain-shards-on-kill-players-chance")){
							addShards(killer,main.getConfig().getInt("shards-on-kill-amount"));
						}
					}
				}
			}
		}else{
			if(e.getDamager().getType().equals(EntityType.PLAYER)){
				Player p = (Player)e.getDamager();
				// A ghost attacking a non-player entity has its hit cancelled and earns nothing.
				if(isAlive(p)) {
					// Only the killing hit can earn shards.
					if (main.getConfig().getBoolean("gain-shards-on-kill-mobs") && e.getEntity() instanceof LivingEntity && e.getFinalDamage() >= ((LivingEntity) e.getEntity()).getHealth()) {
						Random r = new Random();
						if (r.nextInt(100) + 1 <= main.getConfig().getInt("gain-shards-on-kill-mobs-chance")) {
							addShards(p, main.getConfig().getInt("shards-on-kill-mob-amount"));
						}
					}

				}else {
					e.setCancelled(true);
				}
			}
		}
	}
	/**
	 * A player with no file yet counts as alive. Otherwise the saved "is-dead" flag decides.
	 */
	private boolean isAlive(Player p){
		File f = new File(main.getDataFolder()+"/players",p.getUniqueId().toString()+".yml");
		if(f.exists()){
			FileConfiguration conf = YamlConfiguration.loadConfiguration(f);
			return !conf.getBoolean("is-dead");
		}else{
			return true;
		}
	}

	/**
	 * A player with no file starts from new-players-shards plus the award, e.g. 5 + 2 = 7.
	 * Otherwise the award is added to the stored count.
	 */
	private void addShards(Player p,int shards){
		File f = new File(main.getDataFolder()+"/players",p.getUniqueId().toString()+".yml");
		if(!f.exists()){
			try{
				f.createNewFile();
				FileConfiguration conf = YamlConfiguration.loadConfiguration(f);
				conf.set("shards",main.getConfig().getInt("new-players-shards") + shards);
				conf.set("is-dead",false);
				conf.save(f);
			}catch(IOException ex){
				main.send("§cERROR! Can not save file for §f"+p.getName()+"§c on death. Report to developer.");
			}
		}else{
			FileConfiguration conf = YamlConfiguration.loadConfiguration(f);
			conf.set("shards",conf.getInt("shards")+shards);
			try{
				conf.save(f);
			}catch(IOException ex){
				main.send("§cERROR! Can not save file for §f"+p.getName()+"§c on death. Report to developer.");
			}
		}
	}

	public void kill(Player p){
		Location loc = p.getLocation();
		// Top solid block plus one puts the saved spot on the surface above the player's column.
		if(main.getConfig().getBoolean("highest-y-respawn")){
			loc=p.getLocation().getWorld().getHighestBlockAt(p.getLocation()).getLocation().clone().add(0, 1, 0);
		}
		File f = new File(main.getDataFolder()+"/players",p.getUniqueId().toString()+".yml");
		// A fresh file starts with only the starting shards, so the reload below always has a
		// shard count to show in the lore.
		if(!f.exists()){
			try{
				f.createNewFile();
				FileConfiguration conf = YamlConfiguration.loadConfiguration(f);
				conf.set("shards",main.getConfig().getInt("new-players-shards"));
				conf.save(f);
			}catch(IOException ex){
				main.send("§cERROR! Can not save file for §f"+p.getName()+"§c on death. Report to developer.");
			}
		}
		// Every value saved from here on is applied again and then removed by respawn.
		FileConfiguration conf = YamlConfiguration.loadConfiguration(f);
		conf.set("is-dead",true);
		conf.set("death-location",loc);
		conf.set("total-exp",p.getTotalExperience());
		conf.set("absorption",p.getAbsorptionAmount());
		conf.set("allow-flight",p.getAllowFlight());
		conf.set("can-pickup",p.getCanPickupItems());
		conf.set("fire-ticks",p.getFireTicks());
		conf.set("walk-speed",p.getWalkSpeed());
		conf.set("collidable",p.isCollidable());
		conf.set("flying",p.isFlying());
		conf.set("invisible",p.isInvisible());
		conf.set("invulnerable",p.isInvulnerable());
		if(main.getConfig().getBoolean("ghost-glow")){
			p.setGlowing(true);
		}
		// Effects are saved before they are stripped, so respawn can give back the ones the player
		// had.
		if(p.getActivePotionEffects().size()!=0){
			conf.set("potion-effects",p.getActivePotionEffects());
			p.getActivePotionEffects().forEach(eff->p.removePotionEffect(eff.getType()));
		}
		// Keys are slot indexes, so with keep-inventory each item returns to the same slot.
		for(int i=0;i<p.getInventory().getSize();i++){
			if(p.getInventory().getItem(i)!=null&&!p.getInventory().getItem(i).getType().equals(Material.AIR)){
				conf.set("inventory."+i,p.getInventory().getItem(i));
			}
		}
		// The marker stand is spawned 1.45 blocks below the death spot.
		ArmorStand s = (ArmorStand) p.getWorld().spawnEntity(loc.clone().subtract(0,1.45,0),EntityType.ARMOR_STAND);
		NamespacedKey uuidKey = new NamespacedKey(main,"respawn-uuid");
		// The stand is tagged with the owner's UUID and an allow value of 1 under this plugin's
		// namespace.
		s.getPersistentDataContainer().set(uuidKey, PersistentDataType.STRING,p.getUniqueId().toString());
		NamespacedKey allowKey = new NamespacedKey(main,"respawn-allow");
		s.getPersistentDataContainer().set(allowKey,PersistentDataType.INTEGER,1);
		s.setInvisible(true);
		s.setCustomName(Colors.paint(main.getConfig().getString("dead-player-name").replace("%name%", p.getName())));
		s.setCustomNameVisible(true);
		s.getEquipment().setHelmet(new ItemStack(Material.SKELETON_SKULL,1));
		s.setGravity(false);
		s.setInvulnerable(true);
		// respawn looks up the stand by this id in order to remove it.
		conf.set("entity-id",s.getEntityId());
		// The save happens before the live player is reset below, so the file holds the values
		// from before the death.
		try{
			conf.save(f);
		}catch(IOException e){
			main.send("§cERROR! Can not save file for §f"+p.getName()+"§c on death. Report to developer.");
		}
		p.getActivePotionEffects().clear();
		p.setAllowFlight(false);
		p.setCanPickupItems(false);
		p.setFireTicks(0);
		p.setFoodLevel(20);
		p.setHealth(20);
		p.setRemainingAir(20);
		p.setTotalExperience(0);
		p.setWalkSpeed(0.1f);
		p.setCollidable(false);
		p.setFlying(false);
		p.setInvisible(true);
		p.setInvulnerable(true);
		// Infinite slow falling keeps the ghost from taking fall damage while it has no
		// gravity-free flight.
		p.addPotionEffect(new PotionEffect(PotionEffectType.SLOW_FALLING,Integer.MAX_VALUE,1));
		// With keep-inventory the items come back on respawn, so they are not dropped as well.
		if(main.getConfig().getBoolean("drop-items-on-death") && !main.getConfig().getBoolean("keep-inventory")) {
			// Items are dropped before the inventory is cleared, otherwise there would be nothing
			// left to drop.
			for (ItemStack i : p.getInventory().getContents()) {
				if (i != null && i.getType() != Material.AIR) {
					p.getWorld().dropItem(p.getLocation(), i);
				}
			}
		}
		p.getInventory().clear();
		// Zero velocity cancels the knockback from the killing hit.
		p.setVelocity(new Vector(0,0,0));
		// A little later: respawn at once if the player really died, otherwise hand out the respawn option items
		BukkitRunnable r = new BukkitRunnable(){
			@Override
			public void run(){
				if(p.isDead()){
					respawn(p);
				}else{
					// Slots 0 to 4 take the option items in a fixed order and slot 8 takes the
					// shard.
					p.getInventory().setItem(0,here);
					p.getInventory().setItem(1,hereLater);
					p.getInventory().setItem(2,wSpawn);
					p.getInventory().setItem(3,eHome);
					p.getInventory().setItem(4,ws);
					ItemMeta m = shard.getItemMeta();
					List<String> lore = main.getConfig().getStringList("shard-lore");
					// The count comes from the file as it was saved in kill, so shards earned
					// after that are not shown.
					lore.replaceAll(s->Colors.paint(s.replace("%shards%",conf.getInt("shards")+"")));
					m.setLore(lore);
					shard.setItemMeta(m);
					p.getInventory().setItem(8,shard);
				}
			}
		};
		r.runTaskLater(main,2);
	}
	/**
	 * Reached only from kill's delayed task. It undoes the ghost state from the data kill saved.
	 */
	private void respawn(Player p){
		File f = new File(main.getDataFolder()+"/players",p.getUniqueId().toString()+".yml");
		FileConfiguration conf = YamlConfiguration.loadConfiguration(f);
		// Scans every entity in the player's world and removes the first one whose id matches the
		// saved stand id.
		for(Entity e : p.getWorld().getEntities()){
			if(e.getEntityId()==conf.getInt("entity-id")){
				e.remove();
				break;
			}
		}
		conf.set("is-dead",false);
		if(p.isOnline()) {
			// Returns the player to the saved spot, which is the surface block when
			// highest-y-respawn is on.
			p.teleport(conf.getLocation("death-location"));
			if(main.getConfig().getBoolean("keep-exp")) {
				p.setTotalExperience(conf.getInt("total-exp"));
			}
			// The inventory is emptied first, so without keep-inventory the player comes back with
			// nothing, since items were dropped or cleared at death.
			p.getInventory().clear();
			if(main.getConfig().getBoolean("keep-inventory")) {
				if (conf.contains("inventory")) {
					for (String item : conf.getConfigurationSection("inventory").getKeys(false)) {
						p.getInventory().setItem(Integer.valueOf(item), conf.getItemStack("inventory." + item));
					}
				}
			}
			// Each saved key is applied and then set to null, so afterwards the file holds little
			// more than shards and the is-dead flag.
			conf.set("inventory",null);
			conf.set("total-exp",null);
			conf.set("death-location",null);
			p.setAbsorptionAmount(conf.getDouble("absorption"));
			conf.set("absorption",null);
			p.setAllowFlight(conf.getBoolean("allow-flight"));
			conf.set("allow-flight",null);
			p.setCanPickupItems(conf.getBoolean("can-pickup"));
			conf.set("can-pickup",null);
			p.setFireTicks(conf.getInt("fire-ticks"));
			conf.set("fire-ticks",null);
			p.setWalkSpeed((float) conf.getDouble("walk-speed"));
			conf.set("walk-speed",null);
			p.setCollidable(conf.getBoolean("collidable"));
			conf.set("collidable",null);
			p.setFlying(conf.getBoolean("flying"));
			conf.set("flying",null);
			p.setInvisible(conf.getBoolean("invisible"));
			conf.set("invisible",null);
			p.setInvulnerable(conf.getBoolean("invulnerable"));
			conf.set("invulnerable",null);
			p.setGlowing(false);
			// Removes the ghost's infinite slow falling and any other current effects before the
			// saved ones are put back.
			p.getActivePotionEffects().forEach(eff->p.removePotionEffect(eff.getType()));
			if(conf.contains("potion-effects")){
				p.addPotionEffects((Collection<PotionEffect>) conf.getList("potion-effects"));
				conf.set("potion-effects",null);
			}
			conf.set("entity-id",null);
			try {
				// Saving persists the cleared flag and removed keys, so a later isAlive call sees
				// the player as alive.
				conf.save(f);
			} catch (IOException ex) {
				main.send("§cERROR! Can not save file for §f" + p.getName() + "§c on respawn attempt. Report to developer.");
			}
			p.sendMessage(Colors.paint(main.getLocale().getString("respawned")));
		}
	}

}
