package com.welrovan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class StartTest extends PluginTest {
    @Test
    void aShopIsCreatedAndStocked() throws Exception {
        run("join alice", "give alice DIAMOND 20", "give alice EMERALD 1");
        createShop("alice", 0, 5, 2, 3);
        assertTrue(plugin().getShopManager().isShop(server.getWorld().getBlockAt(0, 64, 5).getLocation()));
        assertEquals(20, count(player("alice").getInventory(), Material.DIAMOND));
        assertTrue(server.getLog().stream().noneMatch(line -> line.startsWith("SEVERE")), server.getLog().toString());
    }
}
