// Stand-in for Bukkit's YamlConfiguration: loads a file with SnakeYAML; a missing, empty or unreadable file reads as empty.
package org.bukkit.configuration.file;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

	private YamlConfiguration(Map<String, Object> map) {
		super(map);
	}

	@SuppressWarnings("unchecked")
	public static YamlConfiguration loadConfiguration(File file) {
		try {
			Object root = read(new Yaml().load(Files.readString(file.toPath())));
			if(root instanceof Map) return new YamlConfiguration((Map<String, Object>) root);
		}catch(Exception e) {
			// as in Bukkit, an unreadable file gives an empty configuration
		}
		return new YamlConfiguration(new LinkedHashMap<>());
	}

}
