// Stand-in for the WayShrines plug-in: shrines in the world, and the one nearest a player.
package me.nordevik.wayshrines;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

	private final List<Location> shrines = new ArrayList<>();

	public void addShrine(Location location) {
		shrines.add(location.clone());
	}

	public Location calculateRespawn(Player player) {
		Location at = player.getLocation();
		return shrines.stream().filter(s -> s.getWorld() == at.getWorld()).min(Comparator.comparing(at::distanceSquared)).map(Location::clone).orElse(null);
	}

}
