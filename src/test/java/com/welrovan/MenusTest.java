/*
 * Drives the inventory menus: the shops list, statistics and leaderboard. Menus are opened with
 * commands or clicks, then the top inventory of the open view is read. text gives a slot's display
 * name followed by its lore, with colours and separator lines removed. assertMenu compares the
 * view title with the language entry. stockedShop builds a shop that sells 1 diamond for 1 emerald
 * and moves the owner's diamonds into the chest; buy punches that chest and types a lot count in
 * chat, so each lot is one sale.
 */
package com.welrovan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Stream;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class MenusTest extends PluginTest {
    private ItemStack item(String name, int slot) {
        return player(name).getOpenInventory().getTopInventory().getItem(slot);
    }

    /** Display name then lore of an item in the open menu, colour codes and separator lines removed. */
    private List<String> text(String name, int slot) {
        ItemMeta meta = item(name, slot).getItemMeta();
        // The name comes first, then the lore lines. Lines starting with the horizontal-line
        // character are decoration and are dropped, so expected lists hold only content lines.
        return Stream.concat(Stream.of(meta.getDisplayName()), meta.getLore().stream()).map(ChatColor::stripColor)
                .filter(line -> !line.startsWith("\u23af")).toList();
    }

    private void assertMenu(String key, String name) {
        assertEquals(plugin().getLanguageManager().getMessage(key), player(name).getOpenInventory().getTitle());
    }

    /** The owner's shop at x 64 5 selling 1 diamond for 1 emerald, stocked with 20 diamonds. */
    private void stockedShop(String owner, int x) throws Exception {
        run("join " + owner, "give " + owner + " DIAMOND 20", "give " + owner + " EMERALD 1");
        createShop(owner, x, 5, 1, 1);
        // Opens the chest, clicks view slot 27 (the first player slot under a 27-slot chest) and
        // then chest slot 0. This moves the diamond stack into the shop.
        run("use " + owner + " " + x + " 64 5", "click " + owner + " 27", "click " + owner + " 0", "close " + owner);
    }

    private void buy(String buyer, int x, int lots) throws Exception {
        // With one diamond per lot, the lots typed equal the sales counted; for example, 10 lots
        // give 10 sales.
        run("hit " + buyer + " " + x + " 64 5", "chat " + buyer + " " + lots);
    }

    @Test
    void shopsListOpensSettingsAndStatistics() throws Exception {
        run("join bob", "cmd bob /itemshop shops");
        assertMenu("shops-list.title", "bob");
        assertEquals(Material.BARRIER, item("bob", 22).getType());
        // A player with no shops sees a barrier in the middle slot, 22, instead of shop icons.
        assertEquals("No shops yet", text("bob", 22).get(0));

        run("join alice", "give alice DIAMOND 20", "give alice EMERALD 1");
        createShop("alice", 0, 5, 1, 1);
        createShop("alice", 3, 5, 2, 1);
        run("cmd alice /itemshop shops");
        assertMenu("shops-list.title", "alice");
        assertEquals(Material.DIAMOND, item("alice", 10).getType());
        assertEquals(Material.DIAMOND, item("alice", 11).getType());
        String first = "Location: world 0, 64, 5";
        // The two shops fill slots 10 and 11 in no fixed order, so the first shop's location may
        // be in either.
        assertTrue(text("alice", 10).contains(first) || text("alice", 11).contains(first));
        // The slot after the last shop holds a black filler pane.
        assertEquals(Material.BLACK_STAINED_GLASS_PANE, item("alice", 12).getType());
        run("click alice 10");
        assertMenu("shop-settings.title", "alice");
        // Slot 48 of the shops list opens statistics, and slot 49 of statistics goes back to the
        // list.
        run("cmd alice /itemshop shops", "click alice 48");
        assertMenu("statistics.title", "alice");
        run("click alice 49");
        assertMenu("shops-list.title", "alice");
    }

    @Test
    void statisticsShowTrophiesAndTotals() throws Exception {
        stockedShop("alice", 0);
        run("join bob", "join boss", "op boss", "give bob EMERALD 20");
        buy("bob", 0, 10);
        run("cmd alice /itemshop stats");
        assertMenu("statistics.title", "alice");
        // Ten one-diamond lots make 10 sales, which meets the bronze threshold of 10 shown in the
        // lore, so bronze is unlocked.
        assertEquals(List.of("Bronze trophy", "Status: Unlocked", "Sales needed: 10", "Reward: 5 XP levels"),
                text("alice", 11));
        assertEquals("Status: Locked", text("alice", 13).get(1));
        assertEquals(List.of("Server statistics", "Total shops: 1", "Total sales: 10", "Players with bronze: 1",
                "Players with silver: 0", "Players with gold: 0"), text("alice", 22));
        // Once reset, the bronze trophy is earned but not yet awarded
        run("cmd boss /itemshop admin resetstats alice", "cmd alice /itemshop stats");
        // Resetting removes the awarded trophy but not the sales behind it, so bronze shows as
        // available again.
        assertEquals("Status: Available", text("alice", 11).get(1));
        run("click alice 31");
        assertMenu("leaderboard.title", "alice");
    }

    @Test
    void leaderboardRanksSellersInThreeTabs() throws Exception {
        stockedShop("alice", 0);
        stockedShop("bob", 3);
        stockedShop("carol", 6);
        run("join dave", "give dave EMERALD 20");
        buy("dave", 0, 3);
        buy("dave", 3, 2);
        buy("dave", 6, 1);
        run("cmd bob /itemshop leaderboard");
        assertMenu("leaderboard.title", "bob");
        // Sales of 3, 2 and 1 rank alice, bob and carol. Ranks 1 to 3 get golden, iron and leather
        // helmets in slots 38 to 40.
        assertEquals(Material.GOLDEN_HELMET, item("bob", 38).getType());
        assertEquals(List.of("#1 alice", "Sales: 3", "Trophy: none"), text("bob", 38));
        assertEquals(Material.IRON_HELMET, item("bob", 39).getType());
        // The viewer's own entry carries an extra "This is you!" line.
        assertEquals(List.of("#2 bob", "Sales: 2", "Trophy: none", "This is you!"), text("bob", 39));
        assertEquals(Material.LEATHER_HELMET, item("bob", 40).getType());
        assertEquals("#3 carol", text("bob", 40).get(0));
        assertEquals(List.of("Your total sales", "Sales: 2", "Rank: #2"), text("bob", 22));

        // Slot 0 picks the daily tab, slot 4 monthly and slot 8 all-time, and a lime pane marks
        // the active tab. Daily entries have no trophy line.
        run("click bob 0");
        assertEquals(Material.LIME_STAINED_GLASS_PANE, item("bob", 0).getType());
        assertEquals(List.of("Your sales today", "Sales: 2", "Rank: #2"), text("bob", 22));
        assertEquals(List.of("#1 alice", "Sales: 3"), text("bob", 38));
        run("click bob 4");
        assertEquals(Material.LIME_STAINED_GLASS_PANE, item("bob", 4).getType());
        assertEquals("Your sales this month", text("bob", 22).get(0));
        run("click bob 8");
        assertEquals("Your total sales", text("bob", 22).get(0));
    }
}
