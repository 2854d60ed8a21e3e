// Stand-in for Bukkit's Block: only its location.
package org.bukkit.block;

import org.bukkit.Location;

public record Block(Location location) {

	public Location getLocation() {
		return location.clone();
	}

}
