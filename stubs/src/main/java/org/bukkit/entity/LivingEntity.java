// Stand-in for Bukkit's LivingEntity: an entity that can be killed.
package org.bukkit.entity;

import org.bukkit.Location;

public class LivingEntity extends Entity {

	public LivingEntity(EntityType type, Location location) {
		super(type, location);
	}

}
