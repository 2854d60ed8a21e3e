// Stand-in for Bukkit's ArmorStand.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.EntityEquipment;

/**
 * Bukkit's ArmorStand is an interface, not a class.
 */
public class ArmorStand extends LivingEntity {

	private final EntityEquipment equipment = new EntityEquipment();

	public ArmorStand(Location loc) {
		super(EntityType.ARMOR_STAND, loc);
	}

	public EntityEquipment getEquipment() {
		return equipment;
	}

}
