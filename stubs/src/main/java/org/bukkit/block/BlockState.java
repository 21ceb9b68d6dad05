// Part of a plain stand-in for the Bukkit server API (see README); written for ItemShops, not Bukkit's code.
package org.bukkit.block;

import org.bukkit.Location;

public interface BlockState {
    Location getLocation();

    boolean update();
}
