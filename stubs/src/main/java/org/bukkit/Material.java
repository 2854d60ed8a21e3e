// Stand-in for Bukkit's Material: the materials that config.yml, the plug-in and the console name.
package org.bukkit;

public enum Material {
	AIR, SKELETON_SKULL, PRISMARINE_SHARD, TOTEM_OF_UNDYING, CLOCK, COMPASS, RED_BED, LODESTONE, DIAMOND, BREAD
}
