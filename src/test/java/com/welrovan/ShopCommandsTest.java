/*
 * Checks the /itemshop remove and settings commands. remove works for the owner or an op looking
 * at the chest, and it takes away the shop's sign and holograms. The settings menu toggles the
 * hologram and notifications and changes both amounts, updating the sign and hologram at once and
 * saving to shops.yml. Settings refuse a non-chest, a chest without a shop and a non-owner.
 * Opening settings from the shops list needs the player near the chest only once the upgrade
 * system is enabled and reloaded.
 */
package com.welrovan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Sign;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class ShopCommandsTest extends PluginTest {
    private List<String> holograms() {
        // Each hologram line is an entity with a custom name, so one shop gives two entries.
        return server.getWorld().getEntities().stream().map(e -> ChatColor.stripColor(e.getCustomName())).toList();
    }

    private String title(String name) {
        return player(name).getOpenInventory().getTitle();
    }

    @Test
    void removeByOwnerOrAdminAndRefusals() throws Exception {
        run("join alice", "join bob", "join boss", "op boss", "give alice DIAMOND 20", "give alice EMERALD 1");
        createShop("alice", 0, 5, 1, 1);
        createShop("alice", 3, 5, 1, 1);
        run("move bob 0 64 8", "look bob 0 64 5", "cmd bob /itemshop remove");
        assertTrue(lastMessage("bob").endsWith("You don't own this shop."));
        // Looking at the sign rather than the chest counts as not looking at a chest.
        run("look bob 0 64 6", "cmd bob /itemshop remove");
        assertTrue(lastMessage("bob").endsWith("You must be looking at a chest."));
        // Nothing was removed: two shops with two hologram lines each.
        assertEquals(4, holograms().size());

        run("move alice 0 64 8", "look alice 0 64 5", "cmd alice /itemshop remove");
        assertTrue(lastMessage("alice").endsWith("Shop removed."));
        // Removing the shop also deletes its sign at z 6 and its two hologram entities.
        assertEquals(Material.AIR, server.getWorld().getBlockAt(0, 64, 6).getType());
        assertEquals(2, holograms().size());
        run("cmd alice /itemshop remove");
        assertTrue(lastMessage("alice").endsWith("There is no shop on this chest."));

        // An op removes a shop he does not own.
        run("move boss 3 64 8", "look boss 3 64 5", "cmd boss /itemshop remove");
        assertTrue(lastMessage("boss").endsWith("Shop removed."));
        assertTrue(plugin().getShopManager().getShops().isEmpty());
        assertEquals(0, holograms().size());
    }

    @Test
    void settingsChangeTheShopAndSave() throws Exception {
        run("join alice", "give alice DIAMOND 20", "give alice EMERALD 1");
        createShop("alice", 0, 5, 2, 3);
        run("cmd alice /itemshop settings");
        assertEquals(plugin().getLanguageManager().getMessage("shop-settings.title"), title("alice"));
        run("click alice 11");
        // Slot 11 toggles the hologram and slot 15 notifications; the second click on 11 shows the
        // hologram again.
        assertTrue(lastMessage("alice").endsWith("The hologram is now hidden."));
        assertEquals(0, holograms().size());
        run("click alice 11", "click alice 15");
        assertEquals(2, holograms().size());
        assertTrue(lastMessage("alice").endsWith("Sale notifications are now disabled."));
        run("click alice 21", "click alice 24 right");
        // A plain click on slot 21 raises the selling amount from 2 to 3, and a right click on
        // slot 24 lowers the price from 3 to 2. The hologram and sign change before any save.
        assertEquals(List.of("3x diamond", "for 2x emerald"), holograms());
        Sign sign = (Sign) server.getWorld().getBlockAt(0, 64, 6).getState();
        assertEquals("3x diamond", ChatColor.stripColor(sign.getLine(2)));
        assertEquals("for 2x emerald", ChatColor.stripColor(sign.getLine(3)));
        run("click alice 40");
        assertTrue(lastMessage("alice").endsWith("Shop settings saved."));
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(dataFile("shops.yml"));
        // Slot 40 saves, and the only shop is written under index 0 of the shops section.
        assertEquals(3, saved.getInt("shops.0.selling-amount"));
        assertEquals(2, saved.getInt("shops.0.price-amount"));
        assertFalse(saved.getBoolean("shops.0.notifications-enabled", true));
    }

    @Test
    void settingsRefusalsAndRemoteManagement() throws Exception {
        run("join alice", "join bob", "join boss", "op boss", "give alice DIAMOND 20", "give alice EMERALD 1");
        createShop("alice", 0, 5, 1, 1);
        run("look alice 0 64 6", "cmd alice /itemshop settings");
        assertTrue(lastMessage("alice").endsWith("You must be looking at a chest."));
        // A chest without a shop, placed with no facing given.
        run("block 3 64 5 CHEST", "look alice 3 64 5", "cmd alice /itemshop settings");
        assertTrue(lastMessage("alice").endsWith("There is no shop on this chest."));
        run("move bob 0 64 8", "look bob 0 64 5", "cmd bob /itemshop settings");
        assertTrue(lastMessage("bob").endsWith("You don't own this shop."));

        // From afar through the shops list: allowed until the upgrade system is enabled
        String settings = plugin().getLanguageManager().getMessage("shop-settings.title");
        // Far from the chest, slot 10 of the shops list still opens the settings while the upgrade
        // system is off.
        run("move alice 40 64 40", "cmd alice /itemshop shops", "click alice 10");
        assertEquals(settings, title("alice"));
        Path config = dataFile("config.yml").toPath();
        Files.writeString(config, Files.readString(config).replace("upgrade-system-enabled: false",
                "upgrade-system-enabled: true"));
        run("close alice", "cmd boss /itemshop admin reload", "cmd alice /itemshop shops", "click alice 10");
        assertTrue(lastMessage("alice").endsWith("You must stand near the shop chest to manage it."));
        run("move alice 0 64 8", "cmd alice /itemshop shops", "click alice 10");
        // Back three blocks from the chest, the same click opens the settings again.
        assertEquals(settings, title("alice"));
    }
}
