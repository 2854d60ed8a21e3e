// Stand-in for Bukkit's PersistentDataType: the Java type a stored value has.
package org.bukkit.persistence;

public record PersistentDataType<Z>(Class<Z> type) {

	public static final PersistentDataType<String> STRING = new PersistentDataType<>(String.class);
	public static final PersistentDataType<Integer> INTEGER = new PersistentDataType<>(Integer.class);

}
