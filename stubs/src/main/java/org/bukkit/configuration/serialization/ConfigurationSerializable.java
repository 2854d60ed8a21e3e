// Stand-in for Bukkit's ConfigurationSerializable: a value saved to YAML as a map and read back by its static deserialize(Map).
package org.bukkit.configuration.serialization;

import java.util.Map;

public interface ConfigurationSerializable {

	Map<String, Object> serialize();

}
