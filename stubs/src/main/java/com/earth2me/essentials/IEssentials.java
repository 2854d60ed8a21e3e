// Stand-in for Essentials' IEssentials: the player's User.
package com.earth2me.essentials;

import org.bukkit.entity.Player;

public interface IEssentials {

	User getUser(Player player);

}
