// Stand-in for Bukkit's PlayerGameModeChangeEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerGameModeChangeEvent extends PlayerEvent implements Cancellable {

	/**
	 * The new game mode is not kept.
	 */
	public PlayerGameModeChangeEvent(Player player) {
		super(player);
	}

}
