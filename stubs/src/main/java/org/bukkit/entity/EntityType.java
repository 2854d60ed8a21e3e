// Stand-in for Bukkit's EntityType.
package org.bukkit.entity;

public enum EntityType {
	PLAYER, ARMOR_STAND, DROPPED_ITEM, ZOMBIE
}
