/*
 * On every join, takes the player out of test mode and reruns the trophy check against their total
 * sales across all their shops. This way trophies for sales made while they were offline are
 * handed out at login.
 */
package com.welrovan.listeners;

import com.welrovan.Main;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerJoinListener implements Listener {

    private final Main plugin;

    public PlayerJoinListener(Main plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UUID playerUUID = player.getUniqueId();

        // Test mode never survives a reconnection
        plugin.getTestModeManager().removeFromTestMode(playerUUID);

        // Award the trophies earned while offline
        plugin.getStatisticsManager().checkAndAwardTrophies(player, plugin.getShopManager().getTotalPlayerSales(playerUUID));
    }
}
