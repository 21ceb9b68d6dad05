/*
 * Tracks in memory which players are in test mode, keyed by UUID. The set is never saved, so it
 * starts empty every time this object is created.
 */
package com.welrovan.managers;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class TestModeManager {
    
    private final Set<UUID> playersInTestMode = new HashSet<>();
    
    public boolean isInTestMode(UUID playerUUID) {
        return playersInTestMode.contains(playerUUID);
    }
    
    public void toggleTestMode(UUID playerUUID) {
        if (isInTestMode(playerUUID)) {
            playersInTestMode.remove(playerUUID);
        } else {
            playersInTestMode.add(playerUUID);
        }
    }
    
    /**
     * Does nothing if the player is not in the set.
     */
    public void removeFromTestMode(UUID playerUUID) {
        playersInTestMode.remove(playerUUID);
    }
}
