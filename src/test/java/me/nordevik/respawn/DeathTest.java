/*
 * Drives a whole server run per test through Host, feeding console commands and checking the
 * printed transcript and the saved player YAML. The tests cover what a hit does to a player. A
 * lethal hit turns a real player into a ghost with an armor stand and a saved state. Npc players
 * and smaller hits pass through. Deaths are broadcast to all players or within a radius, ghosts
 * are barred from most actions, and kills pay shards by configured chance.
 */
package me.nordevik.respawn;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DeathTest {

	@Test
	void lethalDamageTurnsPlayerIntoGhost() throws Exception {
		// drop-items-on-death is on, yet no DROPPED_ITEM is expected below; the radius test also
		// turns keep-inventory off to see a drop.
		Host host = new Host("drop-items-on-death", "true");
		String out = host.run("join Alice", "join Bob", "give Alice DIAMOND 5", "exp Alice 100", "effect Alice SPEED 600 1", "damage Alice 30",
				"entities", "state Alice", "inv Alice", "tick 2", "inv Alice");
		// Every online player gets the broadcast in join order, then Alice gets her own prompt.
		// The damage event ends cancelled, and her health reads 20.0 afterwards.
		assertTrue(out.contains("> damage Alice 30\n[Alice] §cAlice died.\n[Bob] §cAlice died.\n[Alice] §cYou died. Pick how to come back.\n-> cancelled"), out);
		// Entity ids follow spawn order (Alice 1, Bob 2), so the stand is 3. Its y is the death y
		// less 1.45 (65 − 1.45 = 63.55), and its keys use the plug-in name in lower case as
		// namespace.
		assertTrue(out.contains("3 ARMOR_STAND 0.5,63.55,0.5 name=§cAlice respawn:respawn-uuid=" + Host.uuid("Alice") + " respawn:respawn-allow=1"), out);
		assertFalse(out.contains("DROPPED_ITEM"), out);
		// The ghost has full health and walk speed 0.1 where the living value is 0.2. It has no
		// collision or pickup and zero experience. Its only effect is slow falling with duration
		// 2147483647 at amplifier 1.
		assertTrue(out.contains("health=20.0 loc=0.5,65.0,0.5 slot=0 walk=0.1 collidable=false pickup=false invisible=true invulnerable=true glowing=true"
				+ " flight=false flying=false fire=0 absorption=0.0 exp=0 effects=SLOW_FALLING:2147483647:1"), out);
		// Straight after death the inventory is empty. The menu items appear only after two ticks,
		// in slots 0 to 4, with the shard counter in slot 8 showing the default 3.
		assertTrue(out.contains("> inv Alice\n> tick 2\n> inv Alice\n0 TOTEM_OF_UNDYING x1 name=§aRespawn here lore=\n1 CLOCK x1 name=§aRespawn here in 5 seconds lore=\n"
				+ "2 COMPASS x1 name=§aRespawn at world spawn lore=\n3 RED_BED x1 name=§aRespawn at home lore=\n4 LODESTONE x1 name=§aRespawn at a shrine lore=\n8 PRISMARINE_SHARD x1 name=§bShards lore=§7You have §f3 §7shards|"), out);
		// The file holds the pre-death state a respawn restores (experience 100, walk speed 0.2,
		// the speed effect, the diamonds) and the stand's entity id 3.
		String file = host.file("Alice");
		for(String saved : new String[] {"is-dead: true", "death-location:", "total-exp: 100", "walk-speed: 0.2", "collidable: true", "effect: SPEED", "type: DIAMOND", "entity-id: 3"}) {
			assertTrue(file.contains(saved), file);
		}
	}

	@Test
	void npcNonLethalAndExactlyLethalDamage() throws Exception {
		Host host = new Host();
		// Npc joins with the npc flag, so its lethal hit is cancelled without a broadcast and its
		// file stays alive.
		String out = host.run("join Npc npc", "join Alice", "damage Npc 30", "damage Alice 5", "state Alice", "damage Alice 15", "state Npc");
		// A 5-point hit on 20 health is let through, leaving 15.0.
		assertTrue(out.contains("> damage Npc 30\n-> cancelled\n> damage Alice 5\n-> allowed\n> state Alice\nuuid=" + Host.uuid("Alice") + " online=true health=15.0 "), out);
		// 15 on 15 remaining is exactly lethal. Npc hears it first because it joined first.
		assertTrue(out.contains("> damage Alice 15\n[Npc] §cAlice died.\n[Alice] §cAlice died.\n[Alice] §cYou died. Pick how to come back.\n-> cancelled\n"), out);
		// This state line is Npc's, unchanged by its cancelled hit.
		assertTrue(out.contains("health=20.0 loc=0.5,65.0,0.5 slot=0 walk=0.2 collidable=true pickup=true invisible=false"), out);
		assertTrue(host.file("Npc").contains("is-dead: false"));
		assertTrue(host.file("Alice").contains("is-dead: true"));
	}

	@Test
	void radiusBroadcastHighestSpotAndDroppedItems() throws Exception {
		// Bob stands about 5.05 blocks from Alice, inside the 10-block radius, and Carol is 46.3
		// blocks off along x. With send-death off, Alice gets no prompt.
		Host host = new Host("broadcast-in-radius", "true", "broadcast-radius", "10", "highest-y-respawn", "true", "drop-items-on-death", "true", "keep-inventory", "false", "send-death", "false", "ghost-glow", "false");
		String out = host.run("join Alice", "join Bob", "join Carol", "tp Carol 50 65 0", "give Alice DIAMOND", "tp Alice 3.7 80 2.2", "tp Bob 3 75 2", "damage Alice 30", "entities", "state Alice");
		assertTrue(out.contains("> damage Alice 30\n[Bob] §cAlice died.\n-> cancelled"), out);
		// Highest-y mode floors x and z to the block (3.7 to 3.0, 2.2 to 2.0). Ids run Alice 1,
		// Bob 2, Carol 3, stand 4.
		assertTrue(out.contains("4 ARMOR_STAND 3.0,63.55,2.0 "), out);
		// The dropped item keeps the unfloored death spot and takes the next id, 5.
		assertTrue(out.contains("5 DROPPED_ITEM 3.7,80.0,2.2 "), out);
		assertTrue(out.contains("invulnerable=true glowing=false"), out);
		// The saved death location is the floored one.
		assertTrue(host.file("Alice").contains("x: 3.0"));
	}

	@Test
	void ghostIsRestrictedAndTheLivingAreNot() throws Exception {
		String out = new Host().run("join Alice", "join Bob", "damage Alice 30", "break Alice", "place Alice", "leash Alice 2", "chat Alice hi", "drop Alice", "consume Alice",
				"gamemode Alice CREATIVE", "use Alice", "cmd Alice /shards", "cmd Alice /respawn x", "cmd Alice /login pw", "cmd Alice /l pw", "cmd Alice /respawn",
				"break Bob", "chat Bob hi", "cmd Bob /shards");
		// The ghost is refused every action except the login commands and a bare /respawn, which
		// brings her back. /respawn with an argument is refused like any other command.
		assertTrue(out.contains("> break Alice\n-> cancelled\n> place Alice\n-> cancelled\n> leash Alice 2\n-> cancelled\n> chat Alice hi\n-> cancelled\n> drop Alice\n-> cancelled\n"
				+ "> consume Alice\n-> cancelled\n> gamemode Alice CREATIVE\n-> cancelled\n> use Alice\n-> cancelled\n> cmd Alice /shards\n-> cancelled\n> cmd Alice /respawn x\n-> cancelled\n"
				+ "> cmd Alice /login pw\n-> allowed\n> cmd Alice /l pw\n-> allowed\n> cmd Alice /respawn\n-> allowed\n[Alice] §aYou respawned."), out);
		// Chat from the living still reaches every player, the ghost included.
		assertTrue(out.contains("> break Bob\n-> allowed\n> chat Bob hi\n-> allowed\n[Alice] <Bob> hi\n[Bob] <Bob> hi\n> cmd Bob /shards\n-> allowed\n[Bob] §aYou have"), out);
	}

	@Test
	void shardRewardsForKillsAndMobKills() throws Exception {
		// At 100% chance every kill pays: 2 shards per player kill, 5 per mob kill.
		Host host = new Host("gain-shards-on-kill-players-chance", "100", "shards-on-kill-amount", "2", "gain-shards-on-kill-mobs-chance", "100", "shards-on-kill-mob-amount", "5");
		// Ids run Alice 1, Bob 2, zombies 3 and 4. Bob's 5 and 15 points kill zombie 3, and his 20
		// kills Alice, who then hits zombie 4 as a ghost.
		String out = host.run("join Alice", "join Bob", "spawn ZOMBIE 1 65 1", "spawn ZOMBIE 2 65 2", "damage 3 5 Bob", "damage 3 15 Bob", "damage Alice 20 Bob", "damage 4 5 Alice");
		assertTrue(out.contains("> damage 4 5 Alice\n-> cancelled"), out);
		// 3 starting shards + 5 for the zombie + 2 for Alice = 10.
		assertTrue(host.file("Bob").startsWith("shards: 10\n"), host.file("Bob"));
		// At 0% chance neither kill pays, so Bob keeps his starting 3.
		host = new Host("gain-shards-on-kill-players-chance", "0", "gain-shards-on-kill-mobs-chance", "0");
		host.run("join Alice", "join Bob", "spawn ZOMBIE 1 65 1", "damage 3 20 Bob", "damage Alice 30 Bob");
		assertTrue(host.file("Bob").startsWith("shards: 3\n"), host.file("Bob"));
	}

}
