/*
 * Tests the plugin's start and stop against its data files. Start writes the default config and
 * language files; disable saves shops to shops.yml and removes their holograms; enable loads them
 * back. A delayed check then drops a shop whose chest is gone, clearing its sign, holograms and
 * saved entry.
 */
package com.welrovan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.junit.jupiter.api.Test;

class StartTest extends PluginTest {
    private long stands() {
        return server.getWorld().getEntities().stream().filter(e -> e instanceof ArmorStand).count();
    }

    private boolean isShop(int x) {
        return plugin().getShopManager().isShop(server.getWorld().getBlockAt(x, 64, 5).getLocation());
    }

    @Test
    void startLoadsAndValidatesShopsAndStopSavesThem() throws Exception {
        assertTrue(dataFile("config.yml").isFile());
        assertTrue(dataFile("language/en_US.yml").isFile());
        run("join alice", "give alice DIAMOND 20", "give alice EMERALD 1");
        createShop("alice", 0, 5, 2, 3);
        createShop("alice", 3, 5, 1, 1);
        // Each shop shows two hologram stands.
        assertEquals(4, stands());

        // Disable saves the shops and removes the holograms, enable loads and shows them again
        assertTrue(dataFile("shops.yml").delete());
        server.disable();
        assertEquals(0, stands());
        assertEquals(2, YamlConfiguration.loadConfiguration(dataFile("shops.yml")).getConfigurationSection("shops")
                .getKeys(false).size());
        // While the plugin is off, the second shop's chest becomes stone.
        run("block 3 64 5 STONE");
        server.enable();
        assertTrue(isShop(0) && isShop(3));
        assertEquals(4, stands());

        // Validation 40 ticks after the start drops the shop whose chest is gone
        run("tick 38");
        assertTrue(isShop(3));
        run("tick");
        assertFalse(isShop(3));
        assertTrue(isShop(0));
        // The dropped shop's sign at z 6 is cleared.
        assertEquals(Material.AIR, server.getWorld().getBlockAt(3, 64, 6).getType());
        assertEquals(2, stands());
        // The removal is written back to shops.yml as well, where the second shop was stored under
        // key 1.
        assertFalse(YamlConfiguration.loadConfiguration(dataFile("shops.yml")).contains("shops.1"));
        // On failure the whole server log is printed as the message.
        assertTrue(server.getLog().stream().noneMatch(line -> line.contains("Missing")), server.getLog().toString());
    }
}
