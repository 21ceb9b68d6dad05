/*
 * Tests the item shop creation menu by driving a scripted server through run() command strings,
 * then checking the shop registry, sign text, hologram armor stands and inventory counts. The
 * first test builds a shop and then checks that placed items come back on cancel, on close and at
 * a full inventory. The others cover the refusal messages and the per-player shop limit with its
 * bypass permission.
 */
package com.welrovan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Sign;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.junit.jupiter.api.Test;

class ShopCreationTest extends PluginTest {
    private int diamonds() {
        return count(player("alice").getInventory(), Material.DIAMOND);
    }

    private boolean isShop(int x) {
        return plugin().getShopManager().isShop(server.getWorld().getBlockAt(x, 64, 5).getLocation());
    }

    /** alice runs /itemshop create while looking at a new chest at x 64 5. */
    private void tryCreate(int x) throws Exception {
        // Places a south-facing chest at (x, 64, 5) and stands alice three blocks south of it, so
        // the create command finds it as her target block.
        run("block " + x + " 64 5 CHEST SOUTH", "move alice " + x + " 64 8", "look alice " + x + " 64 5",
                "cmd alice /itemshop create");
    }

    @Test
    void creationMenuBuildsShopAndGivesItemsBack() throws Exception {
        run("join alice", "give alice DIAMOND 20", "give alice EMERALD 5");
        tryCreate(0);
        // Raw slots 54 and 55 lie in alice's own inventory below the menu; each pick-up is dropped
        // into menu slot 20 (the item sold, diamonds) or 23 (the price, emeralds).
        run("click alice 54", "click alice 20", "click alice 55", "click alice 23");
        assertEquals(0, diamonds());
        // Selling 20: +10 five times stops at 64, then -1; price 5: -10 stops at 1, then +1
        for (int i = 0; i < 5; i++) {
            // Five shift-left clicks take the amount 20 to 30, 40, 50, 60 and then 64, the diamond
            // stack size.
            run("click alice 21 shift-left");
        }
        // Right takes 64 to 63; shift-right takes price 5 to 1 instead of -5, and left raises it
        // to 2.
        run("click alice 21 right", "click alice 24 shift-right", "click alice 24 left");
        assertTrue(player("alice").getOpenInventory().getTopInventory().getItem(21).getItemMeta().getLore().get(0)
                .endsWith("63"));
        // Slot 40 confirms the shop.
        run("click alice 40");
        assertTrue(lastMessage("alice").endsWith("Shop created!"));
        assertTrue(isShop(0));
        // The sign is expected one block south of the chest, at z 6.
        Sign sign = (Sign) server.getWorld().getBlockAt(0, 64, 6).getState();
        assertEquals(List.of("[ItemShop]", "alice", "63x diamond", "for 2x emerald"),
                Arrays.stream(sign.getLines()).map(ChatColor::stripColor).toList());
        // The only entities are the two hologram stands, and their lines repeat the sign's last
        // two lines.
        List<Entity> stands = server.getWorld().getEntities();
        assertTrue(stands.stream().allMatch(e -> e instanceof ArmorStand));
        assertEquals(List.of("63x diamond", "for 2x emerald"),
                stands.stream().map(e -> ChatColor.stripColor(e.getCustomName())).toList());
        // The items placed in the menu are handed back, not kept in the shop, so both counts
        // return to their start.
        assertEquals(20, diamonds());
        assertEquals(5, count(player("alice").getInventory(), Material.EMERALD));

        // The items put in come back on cancel and on close
        run("block 0 64 5 AIR");
        tryCreate(3);
        run("click alice 54", "click alice 20", "click alice 55", "click alice 23");
        assertEquals(0, diamonds());
        // Slot 53 cancels the menu.
        run("click alice 53");
        assertEquals(20, diamonds());
        // alice still faces the chest at x 3, so the command reopens the menu there.
        run("cmd alice /itemshop create", "click alice 54", "click alice 20", "close alice");
        assertEquals(20, diamonds());
        assertEquals(5, count(player("alice").getInventory(), Material.EMERALD));
        assertFalse(isShop(3));
        // A shift-click in her own inventory moves nothing into the menu
        run("cmd alice /itemshop create", "click alice 54", "click alice 20", "give alice DIAMOND 5",
                "click alice 54 shift-left", "close alice");
        // 20 placed in the menu and returned, plus the 5 just given.
        assertEquals(25, diamonds());
        // With a full inventory, what does not fit is dropped at her feet
        run("cmd alice /itemshop create", "click alice 54", "click alice 20", "give alice STONE 2304", "close alice");
        assertEquals("ITEM 25x DIAMOND", server.getWorld().getEntities().get(0).toString());
    }

    @Test
    void creationRefusals() throws Exception {
        run("join alice", "give alice DIAMOND 20", "give alice EMERALD 1");
        createShop("alice", 0, 5, 1, 1);
        // alice still faces the chest that createShop turned into a shop.
        run("cmd alice /itemshop create");
        assertTrue(lastMessage("alice").endsWith("There is already a shop on this chest."));
        run("look alice 0 64 7", "cmd alice /itemshop create");
        assertTrue(lastMessage("alice").endsWith("You must be looking at a chest."));
        // This chest is next to the one tryCreate places at (3, 64, 5), making a double chest.
        run("block 3 64 4 CHEST");
        tryCreate(3);
        assertTrue(lastMessage("alice").endsWith("Shops can't be made on double chests."));
        // Stone replaces the second half, leaving a single chest, and slot 40 confirms with both
        // menu slots empty.
        run("block 3 64 4 STONE", "cmd alice /itemshop create", "click alice 40");
        assertTrue(lastMessage("alice").endsWith("Place both the item to sell and the price item first."));
        // Only the item to sell is placed, so the same refusal comes back.
        run("click alice 54", "click alice 20", "click alice 40");
        assertTrue(lastMessage("alice").endsWith("Place both the item to sell and the price item first."));
        assertFalse(isShop(3));
    }

    @Test
    void shopLimitDefaultCustomAndBypass() throws Exception {
        run("join alice", "join boss", "op boss", "give alice DIAMOND 20", "give alice EMERALD 1");
        createShop("alice", 0, 5, 1, 1);
        createShop("alice", 3, 5, 1, 1);
        run("cmd boss /itemshop admin setlimit alice 2");
        tryCreate(6);
        assertTrue(lastMessage("alice").endsWith("You have reached the limit of 2 shops."));
        // 0 goes back to the default of config.yml: 5
        run("cmd boss /itemshop admin setlimit alice 0");
        for (int x = 6; x <= 12; x += 3) {
            createShop("alice", x, 5, 1, 1);
        }
        assertTrue(isShop(12));
        tryCreate(15);
        assertTrue(lastMessage("alice").endsWith("You have reached the limit of 5 shops."));
        // With the bypass permission a sixth shop is allowed past the limit of 5.
        run("grant alice itemshops.bypass.limit");
        createShop("alice", 15, 5, 1, 1);
        assertEquals(6, plugin().getShopManager().getPlayerShops(player("alice").getUniqueId()).size());
    }
}
