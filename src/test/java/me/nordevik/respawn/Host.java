package me.nordevik.respawn;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

/**
 * Runs the stand-in server in a fresh folder with target/classes as the plug-in, as README's start
 * command runs it with the jar, and feeds it console lines.
 */
class Host {

	final Path dir;

	/**
	 * Pairs of config.yml key and value that replace the shipped values.
	 */
	Host(String... config) throws IOException {
		dir = Files.createTempDirectory("respawn");
		if(config.length > 0) {
			String yml = Files.readString(Path.of("src/main/resources/config.yml"));
			for(int i = 0; i < config.length; i += 2) yml = yml.replaceAll("(?m)^" + config[i] + ":.*$", config[i] + ": " + config[i + 1]);
			Files.createDirectories(dir.resolve("plugins/ReSpawn"));
			Files.writeString(dir.resolve("plugins/ReSpawn/config.yml"), yml);
		}
	}

	String run(String... lines) throws IOException {
		Process p = new ProcessBuilder("java", "-jar", new File("stubs/target/server.jar").getAbsolutePath(), new File("target/classes").getAbsolutePath())
				.directory(dir.toFile()).redirectErrorStream(true).start();
		try(OutputStream in = p.getOutputStream()) {
			in.write(String.join("\n", lines).getBytes(UTF_8));
		}
		return new String(p.getInputStream().readAllBytes(), UTF_8);
	}

	static UUID uuid(String player) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + player).getBytes(UTF_8));
	}

	String file(String player) throws IOException {
		return Files.readString(dir.resolve("plugins/ReSpawn/players/" + uuid(player) + ".yml"));
	}

}
