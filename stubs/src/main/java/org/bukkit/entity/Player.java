// Stand-in for Bukkit's Player: an online or offline player with an offline-mode UUID, state flags, effects and an inventory.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player extends LivingEntity implements OfflinePlayer {

	private final String name;
	private final UUID uuid;
	private final PlayerInventory inventory = new PlayerInventory();
	private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
	private boolean online, op, collidable = true, canPickup = true, allowFlight, flying;
	private float walkSpeed = 0.2F;
	private int fireTicks, foodLevel = 20, remainingAir = 300, totalExp;
	private double absorption;

	public Player(String name, Location location) {
		super(EntityType.PLAYER, location);
		this.name = name;
		this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public String getName() {
		return name;
	}

	public UUID getUniqueId() {
		return uuid;
	}

	@Override
	public void sendMessage(String message) {
		// Messages are printed to standard output with the name in brackets instead of reaching a
		// client.
		System.out.println("[" + name + "] " + message);
	}

	@Override
	public boolean hasPermission(String permission) {
		// Every permission is granted to ops and none to others; Bukkit also grants non-ops the
		// permissions whose default is true, and lets ops lack those whose default is false.
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public Player getPlayer() {
		return online ? this : null;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public Collection<PotionEffect> getActivePotionEffects() {
		return new ArrayList<>(effects.values());
	}

	public boolean addPotionEffect(PotionEffect effect) {
		effects.put(effect.getType(), effect);
		return true;
	}

	public boolean addPotionEffects(Collection<PotionEffect> effects) {
		effects.forEach(this::addPotionEffect);
		return true;
	}

	public void removePotionEffect(PotionEffectType type) {
		effects.remove(type);
	}

	public boolean isCollidable() {
		return collidable;
	}

	public void setCollidable(boolean collidable) {
		this.collidable = collidable;
	}

	public boolean getCanPickupItems() {
		return canPickup;
	}

	public void setCanPickupItems(boolean canPickup) {
		this.canPickup = canPickup;
	}

	public boolean getAllowFlight() {
		return allowFlight;
	}

	public void setAllowFlight(boolean allowFlight) {
		this.allowFlight = allowFlight;
	}

	public boolean isFlying() {
		return flying;
	}

	public void setFlying(boolean flying) {
		this.flying = flying;
	}

	public float getWalkSpeed() {
		return walkSpeed;
	}

	public void setWalkSpeed(float walkSpeed) {
		this.walkSpeed = walkSpeed;
	}

	public int getFireTicks() {
		return fireTicks;
	}

	public void setFireTicks(int fireTicks) {
		this.fireTicks = fireTicks;
	}

	public void setFoodLevel(int foodLevel) {
		this.foodLevel = foodLevel;
	}

	public void setRemainingAir(int remainingAir) {
		this.remainingAir = remainingAir;
	}

	public int getTotalExperience() {
		return totalExp;
	}

	public void setTotalExperience(int totalExp) {
		this.totalExp = totalExp;
	}

	public double getAbsorptionAmount() {
		return absorption;
	}

	public void setAbsorptionAmount(double absorption) {
		this.absorption = absorption;
	}

}
