/*
 * Checks each way a ghost comes back: the menu slots for here, later or world spawn, being revived
 * by another player clicking the stand, rejoining, and the /respawn and /fix commands. Most tests
 * start from the shared DEATH script, appending steps with the with helper. After that script the
 * server has ticked twice, so entity ids are Alice 1, Bob 2 and stand 3.
 */
package me.nordevik.respawn;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RespawnTest {

	/**
	 * The state a respawn must restore: Alice's spot, walk speed 0.2, flags back to normal,
	 * experience 100 and the speed effect from before death.
	 */
	static final String ALIVE = "health=20.0 loc=3.0,70.0,4.0 slot=0 walk=0.2 collidable=true pickup=true invisible=false invulnerable=false glowing=false"
			+ " flight=false flying=false fire=0 absorption=0.0 exp=100 effects=SPEED:600:1";

	/**
	 * Alice dies at 3,70,4 after gaining items, experience and an effect. The two ticks give her
	 * the ghost menu.
	 */
	static final String[] DEATH = {"join Alice", "join Bob", "give Alice DIAMOND 5", "exp Alice 100", "effect Alice SPEED 600 1", "tp Alice 3 70 4", "damage Alice 30", "tick 2"};

	/**
	 * Appends the given lines after DEATH in a new array, so the shared array is never changed.
	 */
	static String[] with(String... lines) {
		String[] all = new String[DEATH.length + lines.length];
		System.arraycopy(DEATH, 0, all, 0, DEATH.length);
		System.arraycopy(lines, 0, all, DEATH.length, lines.length);
		return all;
	}

	@Test
	void slotZeroRespawnsHereForAShard() throws Exception {
		Host host = new Host();
		String out = host.run(with("slot Alice 0", "use Alice", "state Alice", "inv Alice", "entities"));
		// She returns in place with her diamonds back in slot 0. The stand is no longer listed,
		// leaving only the two players.
		assertTrue(out.contains("> use Alice\n[Alice] §aYou respawned.\n-> cancelled\n> state Alice\nuuid=" + Host.uuid("Alice") + " online=true " + ALIVE + "\n> inv Alice\n0 DIAMOND x5 name=null lore=\n> entities\n1 PLAYER 3.0,70.0,4.0 name=null\n2 PLAYER 0.5,65.0,0.5 name=null\n"), out);
		// Respawning here costs one shard: 3 to 2.
		assertTrue(host.file("Alice").equals("shards: 2\nis-dead: false\n"), host.file("Alice"));
	}

	@Test
	void slotZeroWithoutShardsAndWithoutKeeping() throws Exception {
		Host host = new Host("new-players-shards", "0");
		String out = host.run(with("slot Alice 0", "use Alice"));
		// With no shards slot 0 refuses, and the file still marks her dead.
		assertTrue(out.contains("> use Alice\n[Alice] §cYou have no shards.\n-> cancelled"), out);
		assertTrue(host.file("Alice").contains("is-dead: true"));
		host = new Host("respawn-shard", "false", "keep-inventory", "false", "keep-exp", "false");
		// Here the shard cost is off, so she keeps 3. Keep-inventory off leaves her inventory
		// empty, since the next line after inv is the disable message. Keep-exp off gives exp 0,
		// while the effect still returns.
		out = host.run(with("slot Alice 0", "use Alice", "state Alice", "inv Alice"));
		assertTrue(out.contains("invulnerable=false glowing=false flight=false flying=false fire=0 absorption=0.0 exp=0 effects=SPEED:600:1\n> inv Alice\n[console]"), out);
		assertTrue(host.file("Alice").equals("shards: 3\nis-dead: false\n"), host.file("Alice"));
	}

	@Test
	void slotOneRespawnsHereLater() throws Exception {
		String out = new Host().run(with("slot Alice 1", "use Alice", "tick 99", "state Alice", "tick", "state Alice"));
		// The clock waits 100 ticks: after 99 of them she is still a ghost, and the next one
		// brings her back.
		assertTrue(out.contains("> tick 99\n> state Alice\nuuid=" + Host.uuid("Alice") + " online=true health=20.0 loc=3.0,70.0,4.0 slot=1 walk=0.1"), out);
		assertTrue(out.contains("> tick\n[Alice] §aYou respawned.\n> state Alice\nuuid=" + Host.uuid("Alice") + " online=true " + ALIVE.replace("slot=0", "slot=1")), out);
	}

	@Test
	void slotTwoRespawnsAtWorldSpawn() throws Exception {
		String out = new Host().run(with("slot Alice 2", "use Alice", "state Alice"));
		// World spawn is 0.5,65,0.5; everything else matches the restored state.
		assertTrue(out.contains("[Alice] §aYou respawned.\n-> cancelled\n> state Alice\nuuid=" + Host.uuid("Alice") + " online=true "
				+ ALIVE.replace("loc=3.0,70.0,4.0 slot=0", "loc=0.5,65.0,0.5 slot=2")), out);
	}

	@Test
	void slotEightTogglesRevivingAndBlockedStandRefuses() throws Exception {
		String out = new Host().run(with("slot Alice 8", "use Alice", "entities", "click Bob 3", "use Alice"));
		// Slot 8 blocks reviving, and the stand's allow tag drops from 1 to 0. A second use allows
		// it again.
		assertTrue(out.contains("[Alice] §eReviving by others: §cblocked\n-> cancelled\n> entities\n"), out);
		assertTrue(out.contains("respawn:respawn-allow=0\n> click Bob 3\n[Bob] §cThis player does not want to be revived.\n-> cancelled\n"
				+ "> use Alice\n[Alice] §eReviving by others: §aallowed\n-> cancelled"), out);
	}

	@Test
	void anotherPlayerRevivesByClickingTheStand() throws Exception {
		Host host = new Host();
		String out = host.run(with("click Bob 3", "click Bob 3", "tick 59", "state Alice", "tick", "state Alice", "entities"));
		// Clicking the stand starts a 60-tick revive. A second click while one is running gets the
		// same refusal as a blocked stand.
		assertTrue(out.contains("> click Bob 3\n[Alice] §aBob is reviving you.\n[Bob] §aYou are reviving Alice.\n-> cancelled\n> click Bob 3\n[Bob] §cThis player does not want to be revived.\n-> cancelled\n> tick 59\n> state Alice\nuuid=" + Host.uuid("Alice") + " online=true health=20.0 loc=3.0,70.0,4.0 slot=0 walk=0.1"), out);
		assertTrue(out.contains("> tick\n[Alice] §aYou respawned.\n> state Alice\nuuid=" + Host.uuid("Alice") + " online=true " + ALIVE + "\n> entities\n1 PLAYER 3.0,70.0,4.0 name=null\n2 PLAYER 0.5,65.0,0.5 name=null\n"), out);
		// The reviver pays the shard (Bob 3 to 2) and Alice keeps her 3.
		assertTrue(host.file("Bob").startsWith("shards: 2\n"));
		assertTrue(host.file("Alice").startsWith("shards: 3\nis-dead: false\n"));
	}

	@Test
	void pendingRespawnsFindThePlayerAlreadyBack() throws Exception {
		Host host = new Host();
		// After DEATH the tick is 2, so both clock uses fall due at 102. Bob's click at tick 42
		// also ends at 42 + 60 = 102. Only one respawn message may appear, and the file shows just
		// one shard spent.
		String out = host.run(with("slot Alice 1", "use Alice", "use Alice", "tick 40", "click Bob 3", "tick 60", "state Alice"));
		assertTrue(out.contains("> tick 60\n[Alice] §aYou respawned.\n> state Alice\nuuid=" + Host.uuid("Alice") + " online=true " + ALIVE.replace("slot=0", "slot=1")), out);
		assertTrue(host.file("Alice").equals("shards: 2\nis-dead: false\n"), host.file("Alice"));
	}

	@Test
	void reviveRefusals() throws Exception {
		// No player starts with shards here, so Bob's click is refused.
		String out = new Host("new-players-shards", "0").run(with("click Bob 3", "damage Bob 30", "click Bob 3", "join Carol", "quit Alice", "click Carol 3"));
		assertTrue(out.contains("> click Bob 3\n[Bob] §cYou have no shards.\n-> cancelled\n"), out);
		// Once Bob is a ghost himself, his click is cancelled silently.
		assertTrue(out.contains("> click Bob 3\n-> cancelled\n"), out);
		// Carol clicks the stand after Alice has left and is told she is offline.
		assertTrue(out.contains("> click Carol 3\n[Carol] §cThis player is offline.\n-> cancelled\n"), out);
	}

	@Test
	void joinGivesGhostItemsAgainAndFinishesPendingRestore() throws Exception {
		// The clock use at tick 2 falls due at 102 while Alice is offline. Her next join finishes
		// the respawn.
		String out = new Host().run(with("quit Alice", "join Alice", "inv Alice", "slot Alice 1", "use Alice", "quit Alice", "tick 100", "join Alice", "state Alice"));
		// Rejoining as a ghost hands out the menu items again.
		assertTrue(out.contains("> join Alice\n> inv Alice\n0 TOTEM_OF_UNDYING x1 name=§aRespawn here lore=\n"), out);
		assertTrue(out.contains("8 PRISMARINE_SHARD x1 name=§bShards lore=§7You have §f3 §7shards|"), out);
		assertTrue(out.contains("> join Alice\n[Alice] §aYou respawned.\n> state Alice\nuuid=" + Host.uuid("Alice") + " online=true " + ALIVE.replace("slot=0", "slot=1")), out);
	}

	@Test
	void respawnCommand() throws Exception {
		// A ghost may run /respawn on herself. The console can name the player in lower case, and
		// that player gets the passive wording.
		String out = new Host().run(with("cmd Alice /respawn", "state Alice", "cmd Alice /respawn", "damage Alice 30", "console respawn alice", "state Alice"));
		assertTrue(out.contains("> cmd Alice /respawn\n-> allowed\n[Alice] §aYou respawned.\n> state Alice\nuuid=" + Host.uuid("Alice") + " online=true " + ALIVE), out);
		// The same command on a living player only tells her so.
		assertTrue(out.contains("> cmd Alice /respawn\n-> allowed\n[Alice] §cYou are alive.\n"), out);
		assertTrue(out.contains("> console respawn alice\n[Alice] §aYou were respawned.\n> state Alice\nuuid=" + Host.uuid("Alice") + " online=true " + ALIVE), out);
	}

	@Test
	void respawnCommandErrors() throws Exception {
		// Alice lives here, so console respawn Alice hits the alive check. Bob never joined, so he
		// is not found.
		String out = new Host().run("join Alice", "cmd Alice /respawn Alice", "console respawn Alice", "console respawn Bob", "console respawn", "console respawn a b");
		assertTrue(out.contains("> cmd Alice /respawn Alice\n-> allowed\n[Alice] §cYou have no permission.\n> console respawn Alice\n[console] §cThis player is alive.\n"
				+ "> console respawn Bob\n[console] §cPlayer not found.\n> console respawn\n[console] §cOnly players can do this.\n"
				+ "> console respawn a b\n[console] §cUsage: /respawn [player] or /fix [player]\n"), out);
	}

	@Test
	void fixCommand() throws Exception {
		// /fix restores a ghost from the console. On living players it moves them to world spawn,
		// and players need op to run it themselves.
		String out = new Host().run(with("console fix Alice", "state Alice", "tp Alice 5 70 5", "effect Alice SPEED 600 1", "cmd Alice /fix", "op Alice", "cmd Alice /fix", "state Alice",
				"tp Bob 5 70 5", "console fix Bob", "state Bob"));
		assertTrue(out.contains("> console fix Alice\n[Alice] §aYou were respawned.\n> state Alice\nuuid=" + Host.uuid("Alice") + " online=true " + ALIVE), out);
		assertTrue(out.contains("> cmd Alice /fix\n-> allowed\n[Alice] §cYou have no permission.\n"), out);
		// Though alive at 5,70,5, she is sent to world spawn.
		assertTrue(out.contains("> cmd Alice /fix\n-> allowed\n[Alice] §aYou respawned.\n> state Alice\nuuid=" + Host.uuid("Alice") + " online=true health=20.0 loc=0.5,65.0,0.5 slot=0 walk=0.2"), out);
		assertTrue(out.contains("> console fix Bob\n[Bob] §aYou were respawned.\n> state Bob\nuuid=" + Host.uuid("Bob") + " online=true health=20.0 loc=0.5,65.0,0.5"), out);
		// Her state after the fix must not end with the speed effect she was given just before it.
		assertFalse(out.contains("effects=SPEED:600:1\n> tp Bob"), out);
	}

}
