/*
 * Checks start-up and shut-down messages, the files written on enable and on first join, and the
 * /shards command with its error replies. Host starts each run in a new folder, so every test sees
 * a fresh plug-in folder.
 */
package me.nordevik.respawn;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class StartTest {

	@Test
	void enableWritesDefaultsAndDisableSaysSo() throws Exception {
		Host host = new Host();
		// The disable message comes last, after the stop line has been echoed.
		String out = host.run("stop");
		assertTrue(out.startsWith("[console] [ReSpawn] §aPlugin enabled!\n"), out);
		assertTrue(out.endsWith("> stop\n[console] [ReSpawn] §cPlugin disabled!\n"), out);
		// The shipped config, locale and players folder are written into the empty plug-in folder
		// on enable.
		assertTrue(Files.readString(host.dir.resolve("plugins/ReSpawn/config.yml")).contains("new-players-shards: 3"));
		assertTrue(Files.readString(host.dir.resolve("plugins/ReSpawn/locale.yml")).contains("no-shards:"));
		assertTrue(Files.isDirectory(host.dir.resolve("plugins/ReSpawn/players")));
	}

	@Test
	void firstJoinMakesFileWithNewPlayersShards() throws Exception {
		// A first join writes the player's file with the configured starting shards, 7 here.
		Host host = new Host("new-players-shards", "7");
		host.run("join Alice");
		assertTrue(host.file("Alice").contains("shards: 7\nis-dead: false"), host.file("Alice"));
	}

	@Test
	void shardsShowsOwnCountAndAdminSeesOthers() throws Exception {
		// The console looks Bob up by the lower-case name bob.
		String out = new Host().run("join Alice", "join Bob", "cmd Alice /shards", "console shards bob");
		assertTrue(out.contains("[Alice] §aYou have §f3 §ashards."), out);
		assertTrue(out.contains("[console] §abob has §f3 §ashards."), out);
	}

	@Test
	void shardsErrors() throws Exception {
		// In order: console without a player, a non-op asking about someone else, an op naming an
		// unknown player, too many arguments.
		String out = new Host().run("join Alice", "console shards", "cmd Alice /shards Alice", "op Alice", "cmd Alice /shards Carol", "cmd Alice /shards a b");
		assertTrue(out.contains("[console] §cOnly players can do this."), out);
		assertTrue(out.contains("[Alice] §cYou have no permission."), out);
		assertTrue(out.contains("[Alice] §cPlayer not found."), out);
		assertTrue(out.contains("[Alice] §cUsage: /shards [player]"), out);
		// No exception text may appear for any of these bad inputs.
		assertFalse(out.contains("Exception"), out);
	}

}
