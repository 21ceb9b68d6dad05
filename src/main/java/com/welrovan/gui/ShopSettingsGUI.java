/*
 * Builds a six-row chest view that lets one player edit one shop's selling amount, price amount,
 * hologram visibility and sale notifications, and handles that view's clicks and close. The
 * constructor draws every slot through initializeItems and registers the instance as a listener,
 * so each open view handles events until its close event unregisters it. Each click changes the
 * Shop object at once, updates its sign or hologram where needed, messages the player and redraws
 * the items so the lore shows the new values. Confirm and close both call saveAllShops to persist
 * the edited state.
 */
package com.welrovan.gui;

import com.welrovan.Main;
import com.welrovan.models.Shop;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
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

public class ShopSettingsGUI implements Listener {
    /**
     * The view is bound to one player and one shop for its whole life, and the handlers compare
     * events against these exact references.
     */
    private final Main plugin;
    private final Player player;
    private final Inventory inventory;
    private final Shop shop;
    

    /**
     * Slots count row by row from zero, nine per row: 20 and 21 are the third row's columns 2 and
     * 3, and 23 and 24 sit to their right, leaving 22 as filler between the selling and price
     * pairs.
     */
    private static final int SELLING_ITEM_SLOT = 20;
    private static final int SELLING_AMOUNT_SLOT = 21;
    private static final int PRICE_ITEM_SLOT = 23;
    private static final int PRICE_AMOUNT_SLOT = 24;
    /**
     * The toggles sit in the second row at columns 2 and 6, confirm at 40 is the middle of the
     * fifth row, and cancel at 53 is the bottom-right slot.
     */
    private static final int TOGGLE_HOLOGRAM_SLOT = 11;
    private static final int TOGGLE_NOTIFICATIONS_SLOT = 15;
    private static final int CONFIRM_SLOT = 40;
    private static final int CANCEL_SLOT = 53;
    
    public ShopSettingsGUI(Main plugin, Player player, Shop shop) {
        this.plugin = plugin;
        this.player = player;
        this.shop = shop;
        // A null holder and 54 slots give a six-row chest that is not tied to any block, with its
        // title taken from the language file.
        this.inventory = Bukkit.createInventory(null, 54, plugin.getLanguageManager().getMessage("shop-settings.title"));
        
        initializeItems();

        // Registration is per instance, so every open settings view receives every click and close
        // event on the server, and the handlers must filter by reference.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Paints every slot with a filler pane and then overwrites the button slots. Because it
     * rewrites all 54 slots, it can be called again after any change to refresh the lore without
     * clearing first.
     */
    private void initializeItems() {
        
        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        fillerMeta.setDisplayName(" ");
        filler.setItemMeta(fillerMeta);

        for (int i = 0; i < inventory.getSize(); i++) {
            inventory.setItem(i, filler);
        }

        
        // Works on a clone, so the amount and meta set here change only the displayed stack and
        // not the one returned by the shop.
        ItemStack sellingItem = shop.getSellingItem().clone();
        // A stack shows at most 64, so a stored amount of 80 is drawn as a stack of 64, while the
        // paper button's lore shows the real number.
        sellingItem.setAmount(Math.min(shop.getSellingAmount(), 64));
        ItemMeta sellingItemMeta = sellingItem.getItemMeta();
        sellingItemMeta.setDisplayName(plugin.getLanguageManager().getMessage("shop-settings.selling-item-title"));
        sellingItemMeta.setLore(plugin.getLanguageManager().getMessageList("shop-settings.selling-item-lore"));
        sellingItem.setItemMeta(sellingItemMeta);
        inventory.setItem(SELLING_ITEM_SLOT, sellingItem);

        
        ItemStack sellingAmount = new ItemStack(Material.PAPER);
        ItemMeta sellingAmountMeta = sellingAmount.getItemMeta();
        sellingAmountMeta.setDisplayName(plugin.getLanguageManager().getMessage("shop-settings.selling-amount-title"));
        
        
        // The raw amount fills the amount placeholder, which is why the exact count appears here
        // even when the stack above is capped.
        Map<String, String> sellingAmountPlaceholders = new HashMap<>();
        sellingAmountPlaceholders.put("amount", String.valueOf(shop.getSellingAmount()));
        List<String> sellingLore = plugin.getLanguageManager().getMessageList("shop-settings.selling-amount-lore", sellingAmountPlaceholders);
        sellingAmountMeta.setLore(sellingLore);
        sellingAmount.setItemMeta(sellingAmountMeta);
        inventory.setItem(SELLING_AMOUNT_SLOT, sellingAmount);

        
        ItemStack priceItem = shop.getPriceItem().clone();
        priceItem.setAmount(Math.min(shop.getPriceAmount(), 64));
        ItemMeta priceItemMeta = priceItem.getItemMeta();
        priceItemMeta.setDisplayName(plugin.getLanguageManager().getMessage("shop-settings.price-item-title"));
        priceItemMeta.setLore(plugin.getLanguageManager().getMessageList("shop-settings.price-item-lore"));
        priceItem.setItemMeta(priceItemMeta);
        inventory.setItem(PRICE_ITEM_SLOT, priceItem);

        
        ItemStack priceAmount = new ItemStack(Material.PAPER);
        ItemMeta priceAmountMeta = priceAmount.getItemMeta();
        priceAmountMeta.setDisplayName(plugin.getLanguageManager().getMessage("shop-settings.price-amount-title"));
        
        
        Map<String, String> priceAmountPlaceholders = new HashMap<>();
        priceAmountPlaceholders.put("amount", String.valueOf(shop.getPriceAmount()));
        List<String> priceLore = plugin.getLanguageManager().getMessageList("shop-settings.price-amount-lore", priceAmountPlaceholders);
        priceAmountMeta.setLore(priceLore);
        priceAmount.setItemMeta(priceAmountMeta);
        inventory.setItem(PRICE_AMOUNT_SLOT, priceAmount);

        
        ItemStack hologramToggle = new ItemStack(Material.ARMOR_STAND);
        ItemMeta hologramMeta = hologramToggle.getItemMeta();
        hologramMeta.setDisplayName(plugin.getLanguageManager().getMessage("shop-settings.hologram-toggle-title"));
        
        
        Map<String, String> hologramPlaceholders = new HashMap<>();
        // Both placeholders follow the current flag. When the hologram is visible, status reads
        // the visible message and action offers hide; when it is hidden, the reverse applies.
        hologramPlaceholders.put("status", plugin.getLanguageManager().getMessage(shop.isHologramVisible() ? "shop-settings.visible" : "shop-settings.hidden"));
        hologramPlaceholders.put("action", plugin.getLanguageManager().getMessage(shop.isHologramVisible() ? "shop-settings.hide" : "shop-settings.show"));
        List<String> hologramLore = plugin.getLanguageManager().getMessageList("shop-settings.hologram-toggle-lore", hologramPlaceholders);
        hologramMeta.setLore(hologramLore);
        hologramToggle.setItemMeta(hologramMeta);
        inventory.setItem(TOGGLE_HOLOGRAM_SLOT, hologramToggle);

        
        ItemStack notificationToggle = new ItemStack(Material.BELL);
        ItemMeta notificationMeta = notificationToggle.getItemMeta();
        notificationMeta.setDisplayName(plugin.getLanguageManager().getMessage("shop-settings.notifications-toggle-title"));

        Map<String, String> notificationPlaceholders = new HashMap<>();
        // Status shows the present state, and action shows the state a click would switch to.
        notificationPlaceholders.put("status", plugin.getLanguageManager().getMessage(shop.isNotificationsEnabled() ? "shop-settings.enabled" : "shop-settings.disabled"));
        notificationPlaceholders.put("action", plugin.getLanguageManager().getMessage(shop.isNotificationsEnabled() ? "shop-settings.disable" : "shop-settings.enable"));
        List<String> notificationLore = plugin.getLanguageManager().getMessageList("shop-settings.notifications-toggle-lore", notificationPlaceholders);
        notificationMeta.setLore(notificationLore);
        notificationToggle.setItemMeta(notificationMeta);
        inventory.setItem(TOGGLE_NOTIFICATIONS_SLOT, notificationToggle);
        
        
        ItemStack confirm = new ItemStack(Material.EMERALD);
        ItemMeta confirmMeta = confirm.getItemMeta();
        confirmMeta.setDisplayName(plugin.getLanguageManager().getMessage("shop-settings.confirm-button-title"));
        confirmMeta.setLore(plugin.getLanguageManager().getMessageList("shop-settings.confirm-button-lore"));
        confirm.setItemMeta(confirmMeta);
        inventory.setItem(CONFIRM_SLOT, confirm);

        
        ItemStack cancel = new ItemStack(Material.BARRIER);
        ItemMeta cancelMeta = cancel.getItemMeta();
        cancelMeta.setDisplayName(plugin.getLanguageManager().getMessage("shop-settings.cancel-button-title"));
        cancelMeta.setLore(plugin.getLanguageManager().getMessageList("shop-settings.cancel-button-lore"));
        cancel.setItemMeta(cancelMeta);
        inventory.setItem(CANCEL_SLOT, cancel);
    }

    public void open() {
        // Opening is allowed near the chest, or anywhere if the shop permits remote management.
        // Otherwise the player gets the locked-feature message and no view opens.
        if (!isPlayerNearChest() && !shop.canRemoteManage()) {            player.sendMessage(plugin.getConfigManager().getMessage("feature-locked"));
            return;
        }
        
        player.openInventory(inventory);
    }

    // Same world and within 5 blocks of the shop chest
    private boolean isPlayerNearChest() {
        // The world test comes first because Bukkit's Location.distance throws when the two
        // locations are in different worlds, and the short-circuit keeps distance from running in
        // that case.
        return player.getWorld().equals(shop.getChestLocation().getWorld()) && 
               player.getLocation().distance(shop.getChestLocation()) <= 5;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // These reference checks limit this handler to its own inventory and player, since every
        // registered settings view receives the event.
        if (event.getInventory() != inventory) return;
        if (event.getWhoClicked() != player) return;
        
        // Cancelling before the clicked-inventory check blocks item moves in both halves of the
        // view, including shift-clicks from the player's own inventory into the chest.
        event.setCancelled(true);
        
        // Clicks in the player's own inventory stop here, so their slot numbers are never matched
        // against the button slots.
        if (event.getClickedInventory() != inventory) return;
        
        // getSlot gives the index within the clicked inventory, which is the chest here, so it
        // lines up with the slot constants. Filler slots fall through the switch with no effect.
        int slot = event.getSlot();
        
        switch (slot) {
            case TOGGLE_HOLOGRAM_SLOT:
                
                // The flag is flipped first and then read back, so the create or remove call
                // matches the new state. A visible hologram is removed, and a hidden one is
                // created at the configured height.
                shop.setHologramVisible(!shop.isHologramVisible());
                if (shop.isHologramVisible()) {
                    shop.createHologram(plugin.getConfigManager().getHologramHeight());
                } else {
                    shop.removeHologram();
                }

                
                String hologramStatus = shop.isHologramVisible() ?
                        plugin.getLanguageManager().getMessage("shop-settings.visible") :
                        plugin.getLanguageManager().getMessage("shop-settings.hidden");
                player.sendMessage(plugin.getConfigManager().getMessage("hologram-toggled")
                        .replace("%status%", hologramStatus));
                // Redrawing refreshes the toggle lore so that status and action reflect the new
                // flag while the view stays open.
                initializeItems();
                break;

            case TOGGLE_NOTIFICATIONS_SLOT:
                
                shop.setNotificationsEnabled(!shop.isNotificationsEnabled());

                
                String notifStatus = shop.isNotificationsEnabled() ?
                        plugin.getLanguageManager().getMessage("shop-settings.enabled") :
                        plugin.getLanguageManager().getMessage("shop-settings.disabled");
                player.sendMessage(plugin.getConfigManager().getMessage("notifications-toggled")
                        .replace("%status%", notifStatus));
                initializeItems();
                break;
            
            case SELLING_AMOUNT_SLOT:
                
                // Left click adds and right click subtracts, 10 with shift and 1 without, clamped
                // to the range 1 to 64. For example, 58 with shift-left becomes 64, and 5 with
                // shift-right becomes 1. Any other click type, such as a middle click, leaves the
                // amount unchanged but still runs the updates below.
                int newSellingAmount = shop.getSellingAmount();
                if (event.isLeftClick()) {
                    if (event.isShiftClick()) {
                        newSellingAmount = Math.min(newSellingAmount + 10, 64);
                    } else {
                        newSellingAmount = Math.min(newSellingAmount + 1, 64);
                    }
                } else if (event.isRightClick()) {
                    if (event.isShiftClick()) {
                        newSellingAmount = Math.max(newSellingAmount - 10, 1);
                    } else {
                        newSellingAmount = Math.max(newSellingAmount - 1, 1);
                    }
                }
                
                
                // The shop changes in memory and its sign is redrawn at once; writing to storage
                // waits for confirm or close.
                shop.setSellingAmount(newSellingAmount);
                shop.updateSign();
                
                
                // A visible hologram is rebuilt so its text shows the new amount, while a hidden
                // one stays absent.
                if (shop.isHologramVisible()) {
                    shop.removeHologram();
                    shop.createHologram(plugin.getConfigManager().getHologramHeight());
                }
                
                player.sendMessage(plugin.getConfigManager().getMessage("selling-amount-updated")
                        .replace("%amount%", String.valueOf(newSellingAmount)));

                
                initializeItems();
                break;

            case PRICE_AMOUNT_SLOT:
                
                // The same steps and 1 to 64 clamp as the selling amount apply to the price: 1
                // with a right click stays 1, and 63 with a left click becomes 64.
                int newPriceAmount = shop.getPriceAmount();
                if (event.isLeftClick()) {
                    if (event.isShiftClick()) {
                        newPriceAmount = Math.min(newPriceAmount + 10, 64);
                    } else {
                        newPriceAmount = Math.min(newPriceAmount + 1, 64);
                    }
                } else if (event.isRightClick()) {
                    if (event.isShiftClick()) {
                        newPriceAmount = Math.max(newPriceAmount - 10, 1);
                    } else {
                        newPriceAmount = Math.max(newPriceAmount - 1, 1);
                    }
                }
                
                
                shop.setPriceAmount(newPriceAmount);
                shop.updateSign();
                
                
                if (shop.isHologramVisible()) {
                    shop.removeHologram();
                    shop.createHologram(plugin.getConfigManager().getHologramHeight());
                }
                
                player.sendMessage(plugin.getConfigManager().getMessage("price-amount-updated")
                        .replace("%amount%", String.valueOf(newPriceAmount)));

                
                initializeItems();
                break;
            
            case CONFIRM_SLOT:
                
                // Redraws the sign and saves all shops before closing. Closing then fires
                // onInventoryClose, which unregisters the listener and saves again.
                shop.updateSign();
                plugin.getShopManager().saveAllShops();
                player.sendMessage(plugin.getConfigManager().getMessage("shop-settings-saved"));
                player.closeInventory();
                break;
            
            case CANCEL_SLOT:
                
                // Edits were already applied to the shop as each click happened, so this only
                // closes the view, and the close handler still saves the current shop state.
                player.closeInventory();
                break;
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (event.getInventory() != inventory) return;
        if (event.getPlayer() != player) return;
        

        // Unregistering ends this instance's event handling, so editing the shop again needs a
        // newly built view.
        HandlerList.unregisterAll(this);
        

        // Runs on every close, whether by confirm, cancel, Escape or another view opening, so the
        // in-memory edits reach storage in each case.
        plugin.getShopManager().saveAllShops();
    }
}
