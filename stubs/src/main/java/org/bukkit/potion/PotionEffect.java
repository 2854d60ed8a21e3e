// Stand-in for Bukkit's PotionEffect.
package org.bukkit.potion;

import java.util.Map;

import org.bukkit.configuration.serialization.ConfigurationSerializable;

public record PotionEffect(PotionEffectType type, int duration, int amplifier) implements ConfigurationSerializable {

	public PotionEffectType getType() {
		return type;
	}

	@Override
	public String toString() {
		return type + ":" + duration + ":" + amplifier;
	}

	/**
	 * Writes only three keys; Bukkit also saves the ambient, particle and icon flags.
	 */
	public Map<String, Object> serialize() {
		return Map.of("effect", type.name(), "duration", duration, "amplifier", amplifier);
	}

	public static PotionEffect deserialize(Map<String, Object> map) {
		return new PotionEffect(PotionEffectType.valueOf((String) map.get("effect")), (Integer) map.get("duration"), (Integer) map.get("amplifier"));
	}

}
