// Stand-in for Essentials' User: a player's homes by name, in the order set.
package com.earth2me.essentials;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;

public class User {

	private final Map<String, Location> homes = new LinkedHashMap<>();

	public boolean hasHome() {
		return !homes.isEmpty();
	}

	public List<String> getHomes() {
		return new ArrayList<>(homes.keySet());
	}

	public Location getHome(String name) {
		return homes.get(name).clone();
	}

	public void setHome(String name, Location location) {
		homes.put(name, location.clone());
	}

}
