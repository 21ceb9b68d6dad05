/*
 * Runs purchases from a shop selling 2 diamonds for 3 emeralds. A purchase starts when the buyer
 * hits the chest and finishes when he types a lot count in chat. The tests check how goods and
 * payment move between chest and buyer, how sales are counted and how the owner is notified. They
 * also cover refusals for missing stock or payment, a bad count, stock taken back or the shop
 * removed mid-purchase, and who may open or buy from the chest. shop() sets up the shop and the
 * buyer, chest() reads the chest's inventory, and total adds chest and buyer counts to check that
 * nothing is created or lost.
 */
package com.welrovan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Chest;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;

class PurchaseTest extends PluginTest {
    /** alice's shop at 0 64 5 sells 2 diamonds for 3 emeralds (20 diamonds in stock if stocked); bob joins. */
    private void shop(boolean stocked, int emeralds) throws Exception {
        run("join alice", "give alice DIAMOND 20", "give alice EMERALD 1");
        createShop("alice", 0, 5, 2, 3);
        if (stocked) {
            stock();
        }
        run("join bob", "give bob EMERALD " + emeralds);
    }

    private void stock() throws Exception {
        // Moves the owner's stack from view slot 27, the first player slot under the chest, into
        // chest slot 0: 20 diamonds.
        run("use alice 0 64 5", "click alice 27", "click alice 0", "close alice");
    }

    private Inventory chest() {
        return ((Chest) server.getWorld().getBlockAt(0, 64, 5).getState()).getInventory();
    }

    private int bob(Material type) {
        return count(player("bob").getInventory(), type);
    }

    private int total(Material type) {
        return count(chest(), type) + bob(type);
    }

    private String msg(String key) {
        return ChatColor.stripColor(plugin().getConfigManager().getMessage(key));
    }

    @Test
    void aPurchaseMovesGoodsAndPaymentCountsTheSaleAndNotifiesTheOwner() throws Exception {
        shop(true, 10);
        int diamonds = total(Material.DIAMOND);
        int emeralds = total(Material.EMERALD);
        run("hit bob 0 64 5");
        assertEquals(msg("enter-quantity"), lastMessage("bob"));
        // Two lots of 2-for-3: the buyer gets 4 diamonds and pays 6 emeralds. The chest goes from
        // 20 to 16 diamonds, and the buyer from 10 to 4 emeralds.
        run("chat bob 2");
        assertEquals(16, count(chest(), Material.DIAMOND));
        assertEquals(4, bob(Material.DIAMOND));
        assertEquals(6, count(chest(), Material.EMERALD));
        assertEquals(4, bob(Material.EMERALD));
        assertEquals(diamonds, total(Material.DIAMOND));
        assertEquals(emeralds, total(Material.EMERALD));
        assertTrue(lastMessage("bob").endsWith("You bought 4x diamond for 6x emerald."));
        // The typed count is consumed by the purchase and never shown as public chat.
        assertFalse(messages("alice").contains("<bob> 2"));
        // Sales count items, not lots, so 2 lots make 4.
        assertEquals(4, plugin().getShopManager().getTotalPlayerSales(player("alice").getUniqueId()));
        assertEquals(4, plugin().getLeaderboardManager().getPlayerAllTimeSales(player("alice").getUniqueId()));
        assertTrue(lastMessage("alice").endsWith("bob bought 4x diamond from your shop for 6x emerald."));

        // Notifications turned off in the settings: the next sale brings no notice
        run("cmd alice /itemshop settings", "click alice 15", "click alice 40");
        int notices = messages("alice").size();
        run("hit bob 0 64 5", "chat bob 1");
        assertEquals(6, bob(Material.DIAMOND));
        assertEquals(notices, messages("alice").size());
    }

    @Test
    void refusalsMoveNothing() throws Exception {
        shop(false, 2);
        run("hit bob 0 64 5");
        // An empty chest is refused at the hit, before any quantity is asked.
        assertEquals(msg("not-enough-items"), lastMessage("bob"));
        assertFalse(messages("bob").contains(msg("enter-quantity")));

        stock();
        run("hit bob 0 64 5", "chat bob 1");
        // The buyer holds 2 emeralds and one lot costs 3.
        assertTrue(lastMessage("bob").endsWith("You need 3x emerald to pay for this."));

        // The owner takes the stock back between the click and the quantity
        run("give bob EMERALD 1", "hit bob 0 64 5", "use alice 0 64 5", "click alice 0", "click alice 27",
                "close alice", "chat bob 1");
        assertEquals(msg("not-enough-items"), lastMessage("bob"));

        // The shop is removed between the click and the quantity
        stock();
        // Removing the shop drops the pending purchase, so the count finds none and nothing moves.
        run("hit bob 0 64 5", "cmd alice /itemshop remove", "chat bob 1");
        assertEquals(msg("no-pending-purchase"), lastMessage("bob"));
        assertEquals(20, count(chest(), Material.DIAMOND));
        assertEquals(0, count(chest(), Material.EMERALD));
        assertEquals(0, bob(Material.DIAMOND));
        assertEquals(3, bob(Material.EMERALD));
    }

    @Test
    void aQuantityThatIsNotAPositiveNumberIsRefusedAndEndsThePurchase() throws Exception {
        shop(true, 10);
        for (String wrong : new String[] {"0", "abc"}) {
            // 0 and a non-number are both refused, and the purchase ends. The next chat line is
            // normal chat seen by both players.
            run("hit bob 0 64 5", "chat bob " + wrong);
            assertEquals(msg("invalid-number"), lastMessage("bob"));
            run("chat bob hi " + wrong);
            assertEquals("<bob> hi " + wrong, lastMessage("alice"));
            assertEquals("<bob> hi " + wrong, lastMessage("bob"));
        }
        assertEquals(20, count(chest(), Material.DIAMOND));
        assertEquals(10, bob(Material.EMERALD));
        assertEquals(0, plugin().getShopManager().getTotalPlayerSales(player("alice").getUniqueId()));
    }

    @Test
    void onlyTheOwnerOpensTheChestAndBuysFromItInTestMode() throws Exception {
        shop(true, 1);
        run("use bob 0 64 5");
        // A non-owner using the chest is not shown the chest's inventory, while the owner is.
        assertNotSame(chest(), player("bob").getOpenInventory().getTopInventory());
        run("use alice 0 64 5");
        assertSame(chest(), player("alice").getOpenInventory().getTopInventory());
        run("close alice", "hit alice 0 64 5");
        // Outside test mode the owner hitting his own chest is not asked for a quantity.
        assertFalse(messages("alice").contains(msg("enter-quantity")));

        // In test mode the owner buys from himself: one lot moves 2 diamonds out (20 to 18) and 3
        // emeralds into the chest.
        run("op alice", "cmd alice /itemshop admin test", "give alice EMERALD 3", "hit alice 0 64 5", "chat alice 1");
        assertEquals(2, count(player("alice").getInventory(), Material.DIAMOND));
        assertEquals(18, count(chest(), Material.DIAMOND));
        assertEquals(3, count(chest(), Material.EMERALD));
    }
}
