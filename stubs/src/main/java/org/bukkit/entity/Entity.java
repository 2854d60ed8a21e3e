// Stand-in for Bukkit's Entity: a living thing in a world with an id, health, flags, metadata and persistent data.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.util.Vector;

public class Entity implements CommandSender {

	private static int lastId;

	private final int id = ++lastId;
	private final EntityType type;
	private final Set<String> metadata = new HashSet<>();
	private final PersistentDataContainer data = new PersistentDataContainer();
	private Location location;
	private double health = 20;
	private boolean invisible, invulnerable, glowing, gravity = true, customNameVisible;
	private String customName;
	private Vector velocity = new Vector(0, 0, 0);

	public Entity(EntityType type, Location location) {
		this.type = type;
		this.location = location.clone();
	}

	public int getEntityId() {
		return id;
	}

	public EntityType getType() {
		return type;
	}

	public String getName() {
		return type.name();
	}

	public void sendMessage(String message) {
	}

	public boolean hasPermission(String permission) {
		return false;
	}

	/**
	 * Only the key is kept, with no value or owning plugin as Bukkit's setMetadata takes.
	 */
	public void setMetadata(String key) {
		metadata.add(key);
	}

	public boolean hasMetadata(String key) {
		return metadata.contains(key);
	}

	public PersistentDataContainer getPersistentDataContainer() {
		return data;
	}

	public Location getLocation() {
		return location.clone();
	}

	public World getWorld() {
		return location.getWorld();
	}

	public boolean teleport(Location location) {
		this.location = location.clone();
		return true;
	}

	public void remove() {
		getWorld().remove(this);
	}

	public List<Entity> getNearbyEntities(double x, double y, double z) {
		List<Entity> near = new ArrayList<>();
		for(Entity e : getWorld().getEntities()) {
			Location l = e.location;
			if(e != this && Math.abs(l.getX() - location.getX()) <= x && Math.abs(l.getY() - location.getY()) <= y && Math.abs(l.getZ() - location.getZ()) <= z) near.add(e);
		}
		return near;
	}

	public double getHealth() {
		return health;
	}

	public void setHealth(double health) {
		this.health = health;
	}

	/**
	 * Only health decides this here, and remove() leaves it unchanged; in Bukkit a removed entity
	 * also reports dead.
	 */
	public boolean isDead() {
		return health <= 0;
	}

	public boolean isInvisible() {
		return invisible;
	}

	public void setInvisible(boolean invisible) {
		this.invisible = invisible;
	}

	public boolean isInvulnerable() {
		return invulnerable;
	}

	public void setInvulnerable(boolean invulnerable) {
		this.invulnerable = invulnerable;
	}

	public boolean isGlowing() {
		return glowing;
	}

	public void setGlowing(boolean glowing) {
		this.glowing = glowing;
	}

	public void setGravity(boolean gravity) {
		this.gravity = gravity;
	}

	public String getCustomName() {
		return customName;
	}

	public void setCustomName(String customName) {
		this.customName = customName;
	}

	public void setCustomNameVisible(boolean visible) {
		this.customNameVisible = visible;
	}

	public void setVelocity(Vector velocity) {
		this.velocity = velocity;
	}

}
