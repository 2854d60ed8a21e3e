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

import com.earth2me.essentials.Essentials;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerLeashEntityEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Console {

	private final Server server = new Server();
	private final PluginManager plugins = server.getPluginManager();
	private final World world = server.getWorld("world");

	public static void main(String[] args) throws Exception {
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
		List<File> paths = new ArrayList<>();
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		if(jars != null) paths.addAll(Arrays.asList(jars));
		for(String arg : args) paths.add(new File(arg));
		new Console().run(paths);
	}

	private void run(List<File> paths) throws Exception {
		// The Essentials and WayShrines stand-ins come first, as installed plug-ins that ReSpawn soft-depends on.
		plugins.add(JavaPlugin.create("Essentials", Essentials.class.getName(), Console.class.getClassLoader(), List.of())).setEnabled(true);
		plugins.add(JavaPlugin.create("WayShrines", me.nordevik.wayshrines.Main.class.getName(), Console.class.getClassLoader(), List.of())).setEnabled(true);
		// Plug-ins are enabled in path order; Bukkit orders them by depend and softdepend first.
		for(File path : paths) plugins.load(path).setEnabled(true);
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

	// A player's name or an entity id.
	private Entity entity(String s) {
		return s.matches("\\d+") ? world.getEntities().stream().filter(e -> e.getEntityId() == Integer.parseInt(s)).findFirst().orElseThrow() : server.player(s);
	}

	private Location location(String[] a, int i) {
		return new Location(world, Double.parseDouble(a[i]), Double.parseDouble(a[i + 1]), Double.parseDouble(a[i + 2]));
	}

	private void act(String[] a, String line) {
		Player p = List.of("tick", "console", "spawn", "damage", "entities", "shrine").contains(a[0]) ? null : server.player(a[1]);
		switch(a[0]) {
		case "join" -> {
			p.setOnline(true);
			world.add(p);
			if(a.length > 2 && a[2].equals("npc")) p.setMetadata("NPC");
			plugins.callEvent(new PlayerJoinEvent(p));
		}
		case "quit" -> {
			// No quit event is fired, unlike Bukkit's PlayerQuitEvent.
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
		case "tp" -> p.teleport(location(a, 2));
		case "give" -> p.getInventory().setItem(p.getInventory().firstEmpty(), new ItemStack(Material.valueOf(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 1));
		case "exp" -> p.setTotalExperience(Integer.parseInt(a[2]));
		case "effect" -> p.addPotionEffect(new PotionEffect(PotionEffectType.valueOf(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4])));
		case "spawn" -> System.out.println("spawned " + world.spawnEntity(location(a, 2), EntityType.valueOf(a[1])).getEntityId());
		case "damage" -> {
			Entity target = entity(a[1]);
			double amount = Double.parseDouble(a[2]);
			if(target.isInvulnerable()) {
				System.out.println("-> invulnerable");
			}else if(fire(a.length > 3 ? new EntityDamageByEntityEvent(entity(a[3]), target, amount) : new EntityDamageEvent(target, amount))) {
				// Health falls by the typed amount; the event carries no damage that a handler
				// could change, as Bukkit's setDamage allows.
				target.setHealth(Math.max(0, target.getHealth() - amount));
				if(target.isDead() && !(target instanceof Player)) target.remove();
			}
		}
		case "slot" -> p.getInventory().setHeldItemSlot(Integer.parseInt(a[2]));
		// Fired even when the held slot is empty, which Bukkit does not do for a click in the air.
		case "use" -> fire(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR, p.getInventory().getItem(p.getInventory().getHeldItemSlot())));
		case "click" -> fire(new PlayerInteractAtEntityEvent(p, entity(a[2])));
		case "chat" -> {
			String text = rest(line, 2);
			// The chat event is fired on this thread, not asynchronously as in Bukkit.
			if(fire(new AsyncPlayerChatEvent(p))) server.getOnlinePlayers().forEach(o -> o.sendMessage("<" + p.getName() + "> " + text));
		}
		case "break" -> fire(new BlockBreakEvent(p));
		case "place" -> fire(new BlockPlaceEvent(p));
		case "drop" -> fire(new PlayerDropItemEvent(p));
		case "consume" -> fire(new PlayerItemConsumeEvent(p));
		case "gamemode" -> fire(new PlayerGameModeChangeEvent(p));
		case "leash" -> fire(new PlayerLeashEntityEvent(p));
		case "entities" -> {
			for(Entity e : world.getEntities()) System.out.println(e.getEntityId() + " " + e.getType() + " " + e.getLocation() + " name=" + e.getCustomName() + e.getPersistentDataContainer());
		}
		case "sethome" -> ((Essentials) plugins.getPlugin("Essentials")).getUser(p).setHome(a[2], p.getLocation());
		case "shrine" -> ((me.nordevik.wayshrines.Main) plugins.getPlugin("WayShrines")).addShrine(location(a, 1));
		default -> System.out.println("-> unknown line");
		}
	}

}
