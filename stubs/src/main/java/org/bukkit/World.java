// Stand-in for Bukkit's World: a flat world whose highest block is at y 64, holding its entities.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;

public class World {

	private final String name;
	private final List<Entity> entities = new ArrayList<>();

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<Entity> getEntities() {
		return new ArrayList<>(entities);
	}

	public Location getSpawnLocation() {
		return new Location(this, 0.5, 65, 0.5);
	}

	/**
	 * y is fixed at 64 here, whereas Bukkit finds the highest non-air block.
	 */
	public Block getHighestBlockAt(Location loc) {
		return new Block(new Location(this, Math.floor(loc.getX()), 64, Math.floor(loc.getZ())));
	}

	public Entity spawnEntity(Location loc, EntityType type) {
		return add(type == EntityType.ARMOR_STAND ? new ArmorStand(loc) : new LivingEntity(type, loc));
	}

	/**
	 * The item is ignored here, while Bukkit's dropped entity carries it.
	 */
	public Entity dropItem(Location loc, ItemStack item) {
		return add(new Entity(EntityType.DROPPED_ITEM, loc));
	}

	public Entity add(Entity entity) {
		entities.add(entity);
		return entity;
	}

	public void remove(Entity entity) {
		entities.remove(entity);
	}

}
