// Stand-in for Bukkit's ConfigurationSection: nested maps read and written by dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class ConfigurationSection {

	protected final Map<String, Object> map;

	public ConfigurationSection(Map<String, Object> map) {
		this.map = map;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> parent(String path, boolean create) {
		Map<String, Object> m = map;
		String[] keys = path.split("\\.");
		for(int i = 0; i < keys.length - 1 && m != null; i++) {
			if(create && !(m.get(keys[i]) instanceof Map)) m.put(keys[i], new LinkedHashMap<String, Object>());
			m = m.get(keys[i]) instanceof Map ? (Map<String, Object>) m.get(keys[i]) : null;
		}
		return m;
	}

	private static String last(String path) {
		return path.substring(path.lastIndexOf('.') + 1);
	}

	public Object get(String path) {
		Map<String, Object> m = parent(path, false);
		return m == null ? null : m.get(last(path));
	}

	public void set(String path, Object value) {
		if(value == null) {
			Map<String, Object> m = parent(path, false);
			if(m != null) m.remove(last(path));
		}else {
			parent(path, true).put(last(path), value);
		}
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	/**
	 * deep is ignored and this level's live key set is returned; Bukkit returns a new set, with
	 * nested paths when deep is true.
	 */
	public Set<String> getKeys(boolean deep) {
		return map.keySet();
	}

	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String path) {
		return get(path) instanceof Map ? new ConfigurationSection((Map<String, Object>) get(path)) : null;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path) {
		return get(path) instanceof Number n ? n.intValue() : 0;
	}

	public double getDouble(String path) {
		return get(path) instanceof Number n ? n.doubleValue() : 0;
	}

	public boolean getBoolean(String path) {
		return get(path) instanceof Boolean b && b;
	}

	public List<?> getList(String path) {
		return get(path) instanceof List<?> l ? l : null;
	}

	public List<String> getStringList(String path) {
		List<String> list = new ArrayList<>();
		// Every element is turned into text here; Bukkit's getStringList keeps only strings and
		// primitive wrappers.
		if(get(path) instanceof List<?> l) l.forEach(o -> list.add(o.toString()));
		return list;
	}

	public Location getLocation(String path) {
		return get(path) instanceof Location l ? l : null;
	}

	public ItemStack getItemStack(String path) {
		return get(path) instanceof ItemStack i ? i : null;
	}

}
