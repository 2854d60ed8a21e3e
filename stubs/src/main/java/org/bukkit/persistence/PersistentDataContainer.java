// Stand-in for Bukkit's PersistentDataContainer: values kept by key; toString lists them as " namespace:key=value".
package org.bukkit.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {

	private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

	public <Z> void set(NamespacedKey key, PersistentDataType<Z> type, Z value) {
		values.put(key, value);
	}

	public <Z> boolean has(NamespacedKey key, PersistentDataType<Z> type) {
		return type.type().isInstance(values.get(key));
	}

	public <Z> Z get(NamespacedKey key, PersistentDataType<Z> type) {
		// A value of another type gives null here, where Bukkit throws IllegalArgumentException.
		return has(key, type) ? type.type().cast(values.get(key)) : null;
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		values.forEach((k, v) -> s.append(" ").append(k).append("=").append(v));
		return s.toString();
	}

}
