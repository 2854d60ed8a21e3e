/*
 * Checks the menu slots that respawn at a home (slot 3) or at the nearest shrine (slot 4). Each
 * refuses while none exists, leaving the ghost at its death spot. Neither slot is filled when its
 * option is off.
 */
package me.nordevik.respawn;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HomeShrineTest {

	/**
	 * The ghost stays where it died, with the chosen slot selected and walk speed 0.1.
	 */
	static final String GHOST = "loc=3.0,70.0,4.0 slot=%d walk=0.1";
	/**
	 * Entity 2 is the stand at the death y less 1.45 (70 − 1.45 = 68.55).
	 */
	static final String STAND = "2 ARMOR_STAND 3.0,68.55,4.0";

	@Test
	void slotThreeRespawnsAtFirstHome() throws Exception {
		Host host = new Host();
		String out = host.run("join Alice", "tp Alice 3 70 4", "damage Alice 30", "tick 2", "slot Alice 3", "use Alice", "state Alice", "entities",
				"tp Alice 20 70 20", "sethome Alice base", "tp Alice 30 70 30", "sethome Alice other", "use Alice", "state Alice", "entities");
		assertTrue(out.contains("> use Alice\n[Alice] §cYou have no home.\n-> cancelled\n"), out);
		assertTrue(out.contains(String.format(GHOST, 3)) && out.contains(STAND), out);
		// With homes base and other set, she returns at base, the first one set, though she was
		// last moved to other's spot.
		assertTrue(out.contains("> use Alice\n[Alice] §aYou respawned.\n-> cancelled\n> state Alice\nuuid=" + Host.uuid("Alice")
				+ " online=true health=20.0 loc=20.0,70.0,20.0 slot=3 walk=0.2 collidable=true pickup=true invisible=false invulnerable=false glowing=false"), out);
		// After the respawn only the player is left; the stand is gone.
		assertTrue(out.endsWith("> entities\n1 PLAYER 20.0,70.0,20.0 name=null\n[console] [ReSpawn] §cPlugin disabled!\n"), out);
		// A home respawn leaves the 3 shards untouched.
		assertTrue(host.file("Alice").equals("shards: 3\nis-dead: false\n"), host.file("Alice"));
	}

	@Test
	void slotFourRespawnsAtNearestShrine() throws Exception {
		String out = new Host().run("join Alice", "tp Alice 3 70 4", "damage Alice 30", "tick 2", "slot Alice 4", "use Alice", "state Alice", "entities",
				"shrine 100 65 100", "shrine 10 65 10", "shrine -20 65 -20", "use Alice", "state Alice", "entities");
		assertTrue(out.contains("> use Alice\n[Alice] §cThere are no shrines.\n-> cancelled\n"), out);
		assertTrue(out.contains(String.format(GHOST, 4)) && out.contains(STAND), out);
		// Squared distances from 3,70,4 are 110 to 10,65,10 and 1130 to -20,65,-20, and far more
		// to 100,65,100, so the middle shrine wins.
		assertTrue(out.contains("> use Alice\n[Alice] §aYou respawned.\n-> cancelled\n> state Alice\nuuid=" + Host.uuid("Alice")
				+ " online=true health=20.0 loc=10.0,65.0,10.0 slot=4 walk=0.2 collidable=true pickup=true invisible=false invulnerable=false glowing=false"), out);
		assertTrue(out.endsWith("> entities\n1 PLAYER 10.0,65.0,10.0 name=null\n[console] [ReSpawn] §cPlugin disabled!\n"), out);
	}

	@Test
	void slotsStayEmptyWhenTheirOptionsAreOff() throws Exception {
		String out = new Host("enable-essentials-home-respawn", "false", "enable-wayshrines-respawn", "false").run("join Alice", "damage Alice 30", "tick 2", "inv Alice");
		// The compass in slot 2 is followed directly by the shard in slot 8 because slots 3 and 4
		// stay empty.
		assertTrue(out.contains("2 COMPASS x1 name=§aRespawn at world spawn lore=\n8 PRISMARINE_SHARD"), out);
	}

}
