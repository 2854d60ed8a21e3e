// Stand-in for Bukkit's PlayerLeashEntityEvent.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;

public class PlayerLeashEntityEvent extends PlayerEvent implements Cancellable {

	/**
	 * Neither the leashed entity nor the leash holder is kept.
	 */
	public PlayerLeashEntityEvent(Player player) {
		super(player);
	}

}
