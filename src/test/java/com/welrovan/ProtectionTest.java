/*
 * Checks how a shop guards its blocks: who may break its chest or sign, and which nearby blocks
 * other players may not break or place. Each test builds a shop with shop(), scripts break and
 * place actions, and then reads block types, the shop registry and the refusal messages the
 * players received.
 */
package com.welrovan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class ProtectionTest extends PluginTest {
    /** alice's shop: chest at 0 64 5 facing south, sign at 0 64 6; bob and admin (op) join. */
    private void shop() throws Exception {
        run("join alice", "join bob", "join admin", "op admin", "give alice DIAMOND 20", "give alice EMERALD 1");
        createShop("alice", 0, 5, 1, 1);
    }

    private boolean isShop(int x) {
        return plugin().getShopManager().isShop(server.getWorld().getBlockAt(x, 64, 5).getLocation());
    }

    private Material type(int x, int y, int z) {
        return server.getWorld().getBlockAt(x, y, z).getType();
    }

    private String msg(String key) {
        return ChatColor.stripColor(plugin().getConfigManager().getMessage(key));
    }

    @Test
    void theOwnerOrAnAdminBreakingTheChestRemovesTheShop() throws Exception {
        shop();
        // A second shop at x 10 lets the op's break be checked apart from the owner's.
        createShop("alice", 10, 5, 1, 1);
        run("break bob 0 64 5");
        assertEquals(msg("not-owner"), lastMessage("bob"));
        assertEquals(Material.CHEST, type(0, 64, 5));
        assertTrue(isShop(0));
        // The owner and the op may each break a shop chest. Either one removes the shop and leaves
        // air.
        run("break alice 0 64 5", "break admin 10 64 5");
        assertEquals(msg("shop-removed"), lastMessage("alice"));
        assertEquals(msg("shop-removed"), lastMessage("admin"));
        assertFalse(isShop(0));
        assertFalse(isShop(10));
        assertEquals(Material.AIR, type(0, 64, 5));
    }

    @Test
    void onlyTheOwnerBreaksTheSignAndTheShopStays() throws Exception {
        shop();
        run("break bob 0 64 6");
        assertEquals(msg("not-owner"), lastMessage("bob"));
        // The non-owner's break is refused and the sign stays. The owner's break removes only the
        // sign, and the shop stays registered.
        assertEquals(Material.OAK_WALL_SIGN, type(0, 64, 6));
        run("break alice 0 64 6");
        assertEquals(Material.AIR, type(0, 64, 6));
        assertTrue(isShop(0));
    }

    @Test
    void blocksWithinTheRadiusAreProtectedButBelowAndBehind() throws Exception {
        shop();
        run("block 1 64 5 STONE", "block 0 64 4 STONE", "block 2 64 5 STONE",
                "break bob 1 64 5", "place bob -1 64 5 STONE", "place bob 0 65 5 STONE");
        assertEquals(Material.STONE, type(1, 64, 5));
        assertEquals(Material.AIR, type(-1, 64, 5));
        assertEquals(Material.AIR, type(0, 65, 5));
        assertEquals(3, messages("bob").stream().filter(msg("protected-area")::equals).count());

        // Below the chest, behind it (north, z - 1) and farther away: free
        int refusals = messages("bob").size();
        // Below the chest, behind it to the north, two blocks east, and diagonally south-east
        // beside the sign: none of these is protected.
        run("place bob 0 63 5 STONE", "break bob 0 64 4", "break bob 2 64 5", "place bob 1 64 6 STONE");
        assertEquals(Material.STONE, type(0, 63, 5));
        assertEquals(Material.AIR, type(0, 64, 4));
        assertEquals(Material.AIR, type(2, 64, 5));
        assertEquals(Material.STONE, type(1, 64, 6));
        assertEquals(refusals, messages("bob").size());

        // An op may break and place inside the protected area.
        run("break admin 1 64 5", "place admin -1 64 5 STONE");
        assertEquals(Material.AIR, type(1, 64, 5));
        assertEquals(Material.STONE, type(-1, 64, 5));
    }
}
