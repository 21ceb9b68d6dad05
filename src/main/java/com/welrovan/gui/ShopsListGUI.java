/*
 * Shows a player a 54-slot menu of their own shops and reacts to clicks in it. The constructor
 * fills the inventory once and registers the instance as a listener, and open() then displays it.
 * Every click this player makes while the menu is open is cancelled, then dispatched by slot: the
 * statistics button opens StatisticsGUI, the close button closes the menu, and a slot found in
 * shopSlots opens ShopSettingsGUI for that shop. Closing the menu unregisters the listener, so
 * each instance serves one viewing.
 */
package com.welrovan.gui;

import com.welrovan.Main;
import com.welrovan.models.Shop;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ShopsListGUI implements Listener {
    private final Main plugin;
    private final Player player;
    private final Inventory inventory;
    /**
     * Maps each slot that got a shop icon to its shop. Filler, button and no-shops slots have no
     * entry, so clicks on them open nothing.
     */
    private final Map<Integer, Shop> shopSlots = new HashMap<>();

    private static final int FIRST_SHOP_SLOT = 10;
    /**
     * Four rows of seven inner slots: 10-16, 19-25, 28-34 and 37-43.
     */
    private static final int MAX_SHOPS_SHOWN = 28;
    private static final int NO_SHOPS_SLOT = 22;
    private static final int STATISTICS_BUTTON_SLOT = 48;
    private static final int CLOSE_BUTTON_SLOT = 50;

    public ShopsListGUI(Main plugin, Player player) {
        this.plugin = plugin;
        this.player = player;
        // No holder is given, so the handlers recognise this menu by comparing inventory
        // references.
        this.inventory = Bukkit.createInventory(null, 54, plugin.getLanguageManager().getMessage("shops-list.title"));

        initializeItems();

        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    private void initializeItems() {
        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        fillerMeta.setDisplayName(" ");
        filler.setItemMeta(fillerMeta);

        // Every slot starts as this blank-named pane, and the later setItem calls overwrite the
        // slots that matter.
        for (int i = 0; i < inventory.getSize(); i++) {
            inventory.setItem(i, filler);
        }

        // The list comes from a walk over ShopManager's HashMap, so the icons appear in that map's
        // iteration order.
        List<Shop> playerShops = plugin.getShopManager().getPlayerShops(player.getUniqueId());

        if (playerShops.isEmpty()) {
            ItemStack noShops = new ItemStack(Material.BARRIER);
            ItemMeta noShopsMeta = noShops.getItemMeta();
            noShopsMeta.setDisplayName(plugin.getLanguageManager().getMessage("shops-list.no-shops-title"));
            noShopsMeta.setLore(plugin.getLanguageManager().getMessageList("shops-list.no-shops-lore"));
            noShops.setItemMeta(noShopsMeta);
            inventory.setItem(NO_SHOPS_SLOT, noShops);
        } else {
            // Inner slots only: the first and last columns stay borders
            int slot = FIRST_SHOP_SLOT;
            for (Shop shop : playerShops) {
                // Shops past the 28th get no icon and no slot entry.
                if (shopSlots.size() >= MAX_SHOPS_SHOWN) break;

                inventory.setItem(slot, createShopItem(shop));
                shopSlots.put(slot, shop);

                slot++;
                // Skips the right border and the next row's left border. After slot 16 the counter
                // reaches 17 (17 % 9 == 8) and jumps to 19.
                if (slot % 9 == 8) {
                    slot += 2;
                }
            }
        }

        ItemStack statisticsButton = new ItemStack(Material.BOOK);
        ItemMeta statisticsMeta = statisticsButton.getItemMeta();
        statisticsMeta.setDisplayName(plugin.getLanguageManager().getMessage("shops-list.statistics-button-title"));
        statisticsMeta.setLore(plugin.getLanguageManager().getMessageList("shops-list.statistics-button-lore"));
        statisticsButton.setItemMeta(statisticsMeta);
        inventory.setItem(STATISTICS_BUTTON_SLOT, statisticsButton);

        ItemStack closeButton = new ItemStack(Material.BARRIER);
        ItemMeta closeMeta = closeButton.getItemMeta();
        closeMeta.setDisplayName(plugin.getLanguageManager().getMessage("shops-list.close-button-title"));
        closeMeta.setLore(plugin.getLanguageManager().getMessageList("shops-list.close-button-lore"));
        closeButton.setItemMeta(closeMeta);
        inventory.setItem(CLOSE_BUTTON_SLOT, closeButton);
    }

    private ItemStack createShopItem(Shop shop) {
        // Cloned so that setting the amount to 1 and replacing the meta leave the shop's own item
        // untouched.
        ItemStack item = shop.getSellingItem().clone();
        item.setAmount(1);
        ItemMeta meta = item.getItemMeta();

        meta.setDisplayName(plugin.getLanguageManager().getMessage("shops-list.shop-title", "item",
                Shop.getItemName(shop.getSellingItem())));

        Location location = shop.getChestLocation();
        Map<String, String> placeholders = new HashMap<>();
        // World name, then block coordinates, e.g. "world 10, 64, -3".
        placeholders.put("location", location.getWorld().getName() + " " + location.getBlockX() + ", "
                + location.getBlockY() + ", " + location.getBlockZ());
        placeholders.put("selling_amount", String.valueOf(shop.getSellingAmount()));
        placeholders.put("selling_item", Shop.getItemName(shop.getSellingItem()));
        placeholders.put("price_amount", String.valueOf(shop.getPriceAmount()));
        placeholders.put("price_item", Shop.getItemName(shop.getPriceItem()));
        placeholders.put("sales", String.valueOf(shop.getTotalSales()));
        meta.setLore(plugin.getLanguageManager().getMessageList("shops-list.shop-lore", placeholders));

        item.setItemMeta(meta);
        return item;
    }

    public void open() {
        player.openInventory(inventory);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // The listener receives every click on the server, so only this menu and its own player go
        // further.
        if (event.getInventory() != inventory) return;
        if (event.getWhoClicked() != player) return;

        // Cancelled before the clicked-inventory test, so clicks in the player's own lower
        // inventory are blocked too and nothing can be moved into or out of the menu.
        event.setCancelled(true);

        // Slot numbers of the lower inventory overlap this menu's, so only clicks in the menu
        // itself are dispatched.
        if (event.getClickedInventory() != inventory) return;

        int slot = event.getSlot();

        if (slot == STATISTICS_BUTTON_SLOT) {
            // Closing first fires onInventoryClose, which unregisters this listener before the
            // next menu opens.
            player.closeInventory();
            new StatisticsGUI(plugin, player).open();
            return;
        }

        if (slot == CLOSE_BUTTON_SLOT) {
            player.closeInventory();
            return;
        }

        Shop shop = shopSlots.get(slot);
        if (shop != null) {
            player.closeInventory();
            new ShopSettingsGUI(plugin, player, shop).open();
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (event.getInventory() != inventory) return;
        if (event.getPlayer() != player) return;
        // Removes both handlers of this instance. Showing the menu again needs a new ShopsListGUI.
        HandlerList.unregisterAll(this);
    }
}
