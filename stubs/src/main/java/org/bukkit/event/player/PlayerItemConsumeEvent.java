// Stand-in for Bukkit's PlayerItemConsumeEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerItemConsumeEvent extends PlayerEvent implements Cancellable {

	/**
	 * The consumed item is not kept.
	 */
	public PlayerItemConsumeEvent(Player player) {
		super(player);
	}

}
