// Stand-in for Bukkit's AsyncPlayerChatEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class AsyncPlayerChatEvent extends PlayerEvent implements Cancellable {

	/**
	 * No message, format or recipient set is kept.
	 */
	public AsyncPlayerChatEvent(Player player) {
		super(player);
	}

}
