// Stand-in for Bukkit's FileConfiguration: a configuration saved as YAML; serializable values are written as maps tagged "==" with their class.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {

	public FileConfiguration(Map<String, Object> map) {
		super(map);
	}

	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		Files.writeString(file.toPath(), new Yaml(options).dump(write(map)));
	}

	private static Object write(Object value) {
		if(value instanceof ConfigurationSerializable s) {
			Map<String, Object> out = new LinkedHashMap<>();
			out.put("==", s.getClass().getName());
			out.putAll(s.serialize());
			return out;
		}else if(value instanceof Map<?, ?> m) {
			Map<String, Object> out = new LinkedHashMap<>();
			m.forEach((k, v) -> out.put(k.toString(), write(v)));
			return out;
		}else if(value instanceof Collection<?> c) {
			List<Object> out = new ArrayList<>();
			c.forEach(v -> out.add(write(v)));
			return out;
		}
		return value;
	}

	// Keys become strings (so `true:` reads as "true"), and maps tagged "==" become objects again.
	@SuppressWarnings("unchecked")
	protected static Object read(Object value) throws ReflectiveOperationException {
		if(value instanceof Map<?, ?> m) {
			Map<String, Object> out = new LinkedHashMap<>();
			for(Map.Entry<?, ?> e : m.entrySet()) out.put(e.getKey().toString(), read(e.getValue()));
			if(!out.containsKey("==")) return out;
			// Only a public static deserialize(Map) on the class named under "==" is tried here;
			// Bukkit's ConfigurationSerialization also tries valueOf(Map), a Map constructor and
			// registered aliases.
			return Class.forName((String) out.get("==")).getMethod("deserialize", Map.class).invoke(null, out);
		}else if(value instanceof List<?> l) {
			List<Object> out = new ArrayList<>();
			for(Object v : l) out.add(read(v));
			return out;
		}
		return value;
	}

}
