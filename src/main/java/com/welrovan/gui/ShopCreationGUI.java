package com.welrovan.gui;

import com.welrovan.Main;
import com.welrovan.managers.VersionManager;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * This is the shop setup screen for one player and one chest. The player places the item to sell
 * and the item asked as price, sets both quantities, then confirms. Placed stacks are held by this
 * object while the screen is open and are returned when it closes.
 */
public class ShopCreationGUI implements Listener {
    private final Main plugin;
    private final Player player;
    private final Inventory inventory;
    private final Location chestLocation;
    private int sellingQuantity = 1;
    private int priceQuantity = 1;
    /**
     * null means the matching slot holds no placed item. Once set, the stack has been taken off
     * the player's cursor.
     */
    private ItemStack originalSellingItem = null;
    private ItemStack originalPriceItem = null;

    // Slots de la GUI
    private static final int SELLING_ITEM_SLOT = 20;
    private static final int SELLING_AMOUNT_SLOT = 21;
    private static final int PRICE_ITEM_SLOT = 23;
    private static final int PRICE_AMOUNT_SLOT = 24;
    private static final int CONFIRM_SLOT = 40;
    private static final int CANCEL_SLOT = 53;

    public ShopCreationGUI(Main plugin, Player player, Location chestLocation) {
        this.plugin = plugin;
        this.player = player;
        this.chestLocation = chestLocation;

        // Réinitialiser les quantités à 1 pour une nouvelle boutique
        this.sellingQuantity = 1;
        this.priceQuantity = 1;

        // Créer l'inventaire
        Map<String, String> placeholders = new HashMap<>();
        // The inventory has 54 slots, six rows of nine, so every slot constant must stay within 0
        // to 53. A slot is row * 9 + column: 40 is row 4, column 4, and 53 is the last slot.
        this.inventory = Bukkit.createInventory(null, 54, 
                plugin.getLanguageManager().getGuiText("shop-creation", "title", placeholders));

        // Initialiser les items
        initializeItems();

        // Enregistrer les events
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    private void initializeItems() {
        // Item pour l'objet à vendre
        Map<String, String> placeholders = new HashMap<>();
        ItemStack sellingItem = new ItemStack(Material.CHEST);
        ItemMeta sellingMeta = sellingItem.getItemMeta();
        sellingMeta.setDisplayName(plugin.getLanguageManager().getGuiText("shop-creation", "selling-item", placeholders));
        sellingMeta.setLore(plugin.getLanguageManager().getGuiTextList("shop-creation", "selling-item-lore"));
        sellingItem.setItemMeta(sellingMeta);
        inventory.setItem(SELLING_ITEM_SLOT, sellingItem);

        // Quantité à vendre
        ItemStack sellingAmount = new ItemStack(Material.PAPER);
        ItemMeta sellingAmountMeta = sellingAmount.getItemMeta();
        sellingAmountMeta.setDisplayName(plugin.getLanguageManager().getGuiText("shop-creation", "selling-amount", placeholders));
        // The same placeholders map is passed to every later text, so the names from here on also
        // receive "amount". The price-amount step below overwrites it with the price quantity.
        placeholders.put("amount", String.valueOf(sellingQuantity));
        sellingAmountMeta.setLore(plugin.getLanguageManager().getGuiTextList("shop-creation", "selling-amount-lore", placeholders));
        sellingAmount.setItemMeta(sellingAmountMeta);
        inventory.setItem(SELLING_AMOUNT_SLOT, sellingAmount);

        // Item pour le prix
        ItemStack priceItem = new ItemStack(Material.GOLD_INGOT);
        ItemMeta priceMeta = priceItem.getItemMeta();
        priceMeta.setDisplayName(plugin.getLanguageManager().getGuiText("shop-creation", "price-item", placeholders));
        priceMeta.setLore(plugin.getLanguageManager().getGuiTextList("shop-creation", "price-item-lore"));
        priceItem.setItemMeta(priceMeta);
        inventory.setItem(PRICE_ITEM_SLOT, priceItem);

        // Quantité de prix
        ItemStack priceAmount = new ItemStack(Material.PAPER);
        ItemMeta priceAmountMeta = priceAmount.getItemMeta();
        priceAmountMeta.setDisplayName(plugin.getLanguageManager().getGuiText("shop-creation", "price-amount", placeholders));
        placeholders.put("amount", String.valueOf(priceQuantity));
        priceAmountMeta.setLore(plugin.getLanguageManager().getGuiTextList("shop-creation", "price-amount-lore", placeholders));
        priceAmount.setItemMeta(priceAmountMeta);
        inventory.setItem(PRICE_AMOUNT_SLOT, priceAmount);

        // Bouton de confirmation
        ItemStack confirm = new ItemStack(Material.EMERALD);
        ItemMeta confirmMeta = confirm.getItemMeta();
        confirmMeta.setDisplayName(plugin.getLanguageManager().getGuiText("shop-creation", "confirm", placeholders));
        confirmMeta.setLore(plugin.getLanguageManager().getGuiTextList("shop-creation", "confirm-lore"));
        confirm.setItemMeta(confirmMeta);
        inventory.setItem(CONFIRM_SLOT, confirm);

        // Bouton d'annulation
        ItemStack cancel = new ItemStack(Material.BARRIER);
        ItemMeta cancelMeta = cancel.getItemMeta();
        cancelMeta.setDisplayName(plugin.getLanguageManager().getGuiText("shop-creation", "cancel", placeholders));
        cancelMeta.setLore(plugin.getLanguageManager().getGuiTextList("shop-creation", "cancel-lore"));
        cancel.setItemMeta(cancelMeta);
        inventory.setItem(CANCEL_SLOT, cancel);

        // Remplir les slots vides
        ItemStack filler = new ItemStack(VersionManager.getColoredGlassPane("BLACK"));
        ItemMeta fillerMeta = filler.getItemMeta();
        fillerMeta.setDisplayName(" ");
        filler.setItemMeta(fillerMeta);

        // Only slots left empty by the buttons above get the black pane.
        for (int i = 0; i < inventory.getSize(); i++) {
            if (inventory.getItem(i) == null) {
                inventory.setItem(i, filler);
            }
        }
    }

    public void open() {
        player.openInventory(inventory);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Every open ShopCreationGUI is its own registered listener and receives every click on
        // the server. The identity checks keep only this instance's inventory and player.
        if (event.getInventory() != inventory || event.getWhoClicked() != player) return;
        // Un shift-clic ou un double-clic dans son inventaire déplacerait des items vers ou depuis la GUI
        if (event.getClickedInventory() != inventory && (event.isShiftClick() || event.getClick() == ClickType.DOUBLE_CLICK)) {
            event.setCancelled(true);
        }
        // Ordinary clicks in the player's own inventory stay allowed, so a stack can be picked up
        // onto the cursor and brought to the GUI.
        if (event.getClickedInventory() != inventory) return;

        // Every click in the GUI is cancelled, so slot contents change only through setItem and
        // setItemOnCursor below. A stack taken from the cursor lives only in originalSellingItem
        // or originalPriceItem until it is handed back.
        event.setCancelled(true);

        // Gérer les différents types de clics
        int slot = event.getSlot();

        switch (slot) {
            case SELLING_ITEM_SLOT:
                // Si on a déjà un item original, on le rend au joueur
                if (originalSellingItem != null) {
                    // A cursor item is refused while the slot is taken, so there is no swap and
                    // the stored stack is never overwritten.
                    if (event.getCursor() != null && event.getCursor().getType() != Material.AIR) {
                        event.setCancelled(true);
                        player.sendMessage("§cVous avez déjà placé un item dans ce slot. Retirez-le d'abord.");
                        return;
                    }

                    // Rendre l'item au joueur
                    ItemStack currentItem = originalSellingItem.clone();
                    event.setCancelled(true);
                    // The slot goes back to a plain chest marker, and the null below marks it
                    // empty again.
                    inventory.setItem(SELLING_ITEM_SLOT, new ItemStack(Material.CHEST));
                    event.getWhoClicked().setItemOnCursor(currentItem);
                    originalSellingItem = null;
                    return;
                }

                // Si le curseur contient un item et le slot est vide
                if (event.getCursor() != null && event.getCursor().getType() != Material.AIR) {
                    event.setCancelled(true);

                    // Déplacer l'item du curseur vers le slot
                    ItemStack currentItem = event.getCursor().clone();

                    // Stocker l'item original
                    originalSellingItem = currentItem.clone();
                    // The quantity starts at the placed stack's amount. The amount buttons then
                    // keep it within 1 to 64.
                    sellingQuantity = currentItem.getAmount();

                    // Mettre à jour l'affichage de la quantité
                    updateSellingAmountDisplay();

                    // Mettre à jour l'affichage de l'item avec la quantité correcte
                    updateSellingItemDisplay();

                    // Placer l'item dans le slot
                    inventory.setItem(SELLING_ITEM_SLOT, currentItem);

                    // Vider le curseur
                    event.getWhoClicked().setItemOnCursor(null);
                }
                break;

            case SELLING_AMOUNT_SLOT:
                // Ajuster la quantité de l'item à vendre (uniquement en modifiant l'affichage)
                if (originalSellingItem != null) {
                    // isLeftClick is also true for a shift-left click, so the shift case is tested
                    // inside each branch.
                    if (event.isLeftClick()) {
                        if (event.isShiftClick()) {
                            // Shift + clic gauche: Ajouter 10
                            sellingQuantity = Math.min(sellingQuantity + 10, 64);
                        } else {
                            // Clic gauche: Ajouter 1
                            sellingQuantity = Math.min(sellingQuantity + 1, 64);
                        }
                    } else if (event.isRightClick()) {
                        if (event.isShiftClick()) {
                            // Shift + clic droit: Retirer 10
                            sellingQuantity = Math.max(sellingQuantity - 10, 1);
                        } else {
                            // Clic droit: Retirer 1
                            sellingQuantity = Math.max(sellingQuantity - 1, 1);
                        }
                    }

                    // Mettre à jour l'affichage de la quantité
                    updateSellingAmountDisplay();

                    // Mettre à jour l'affichage de l'item avec la nouvelle quantité
                    updateSellingItemDisplay();
                }
                break;

            case PRICE_ITEM_SLOT:
                // Si on a déjà un item original, on le rend au joueur
                if (originalPriceItem != null) {
                    if (event.getCursor() != null && event.getCursor().getType() != Material.AIR) {
                        event.setCancelled(true);
                        player.sendMessage("§cVous avez déjà placé un item dans ce slot. Retirez-le d'abord.");
                        return;
                    }

                    // Rendre l'item au joueur
                    ItemStack currentItem = originalPriceItem.clone();
                    event.setCancelled(true);
                    // The slot goes back to a plain gold ingot marker, and the null below marks it
                    // empty again.
                    inventory.setItem(PRICE_ITEM_SLOT, new ItemStack(Material.GOLD_INGOT));
                    event.getWhoClicked().setItemOnCursor(currentItem);
                    originalPriceItem = null;
                    return;
                }

                // Si le curseur contient un item et le slot est vide
                if (event.getCursor() != null && event.getCursor().getType() != Material.AIR) {
                    event.setCancelled(true);

                    // Déplacer l'item du curseur vers le slot
                    ItemStack currentItem = event.getCursor().clone();

                    // Stocker l'item original
                    originalPriceItem = currentItem.clone();
                    // The price quantity starts at the placed stack's amount and is then kept
                    // within 1 to 64 by the price amount button.
                    priceQuantity = currentItem.getAmount();

                    // Mettre à jour l'affichage de la quantité
                    updatePriceAmountDisplay();

                    // Placer l'item dans le slot
                    inventory.setItem(PRICE_ITEM_SLOT, currentItem);

                    // Vider le curseur
                    event.getWhoClicked().setItemOnCursor(null);
                }
                break;

            case PRICE_AMOUNT_SLOT:
                // Ajuster la quantité du prix (uniquement en modifiant l'affichage)
                if (originalPriceItem != null) {
                    // These are the same steps and bounds as the selling quantity.
                    if (event.isLeftClick()) {
                        if (event.isShiftClick()) {
                            // Shift + clic gauche: Ajouter 10
                            priceQuantity = Math.min(priceQuantity + 10, 64);
                        } else {
                            // Clic gauche: Ajouter 1
                            priceQuantity = Math.min(priceQuantity + 1, 64);
                        }
                    } else if (event.isRightClick()) {
                        if (event.isShiftClick()) {
                            // Shift + clic droit: Retirer 10
                            priceQuantity = Math.max(priceQuantity - 10, 1);
                        } else {
                            // Clic droit: Retirer 1
                            priceQuantity = Math.max(priceQuantity - 1, 1);
                        }
                    }

                    // Mettre à jour l'affichage de la quantité
                    updatePriceAmountDisplay();

                    // Mettre à jour l'affichage de l'item pour le prix
                    updatePriceItemDisplay();
                }
                break;

            case CONFIRM_SLOT:
                // Vérifier si les items sont placés
                if (originalSellingItem == null || originalPriceItem == null) {
                    player.sendMessage(plugin.getConfigManager().getMessage("incomplete-shop"));
                    return;
                }

                // Vérifier la limite de boutiques du joueur
                if (plugin.getShopManager().hasReachedShopLimit(player.getUniqueId()) && !player.hasPermission("itemshops.bypass.limit")) {
                    int limit = plugin.getShopManager().getShopLimit(player.getUniqueId());
                    player.sendMessage(plugin.getConfigManager().getMessage("max-shops-reached")
                            .replace("%limit%", String.valueOf(limit)));
                    player.closeInventory();
                    return;
                }

                // Créer la boutique
                boolean success = plugin.getShopManager().createShop(
                        player,
                        chestLocation,
                        originalSellingItem.clone(),
                        sellingQuantity,
                        originalPriceItem.clone(),
                        priceQuantity
                );

                // The player is told whether the shop was created, and the GUI closes in either
                // case.
                if (success) {
                    player.sendMessage(plugin.getConfigManager().getMessage("shop-created"));
                } else {
                    player.sendMessage(plugin.getConfigManager().getMessage("shop-create-failed"));
                }

                // Closing fires onInventoryClose. createShop was given clones, so both stored
                // stacks are still set when the close handler runs, and it adds them back to the
                // player's inventory.
                player.closeInventory();
                break;

            case CANCEL_SLOT:
                player.closeInventory();
                break;
        }
    }

    /**
     * Only the lore is rebuilt with the new amount. The display name set in initializeItems stays
     * as it is.
     */
    private void updateSellingAmountDisplay() {
        ItemStack amountItem = inventory.getItem(SELLING_AMOUNT_SLOT);
        if (amountItem != null) {
            ItemMeta meta = amountItem.getItemMeta();
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("amount", String.valueOf(sellingQuantity));
            meta.setLore(plugin.getLanguageManager().getGuiTextList("shop-creation", "selling-amount-lore", placeholders));
            amountItem.setItemMeta(meta);
        }
    }

    private void updatePriceAmountDisplay() {
        ItemStack amountItem = inventory.getItem(PRICE_AMOUNT_SLOT);
        if (amountItem != null) {
            ItemMeta meta = amountItem.getItemMeta();
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("amount", String.valueOf(priceQuantity));
            meta.setLore(plugin.getLanguageManager().getGuiTextList("shop-creation", "price-amount-lore", placeholders));
            amountItem.setItemMeta(meta);
        }
    }

    /**
     * The slot shows a copy at the chosen quantity, while the stored original keeps its own
     * amount. Example: 32 diamonds are placed and the quantity is lowered to 5. The slot shows 5,
     * but 32 come back on removal or close.
     */
    private void updateSellingItemDisplay() {
        if (originalSellingItem != null) {
            // Créer une copie de l'item original avec la quantité actuelle
            ItemStack displayItem = originalSellingItem.clone();
            displayItem.setAmount(sellingQuantity);

            // Placer l'item dans le slot
            inventory.setItem(SELLING_ITEM_SLOT, displayItem);
        }
    }

    private void updatePriceItemDisplay() {
        if (originalPriceItem != null) {
            // Créer une copie de l'item original avec la quantité actuelle
            ItemStack displayItem = originalPriceItem.clone();
            displayItem.setAmount(priceQuantity);

            // Placer l'item dans le slot
            inventory.setItem(PRICE_ITEM_SLOT, displayItem);
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (event.getInventory() == inventory && event.getPlayer() == player) {
            // Désenregistrer les events
            HandlerList.unregisterAll(this);

            // Gérer les items restants
            // Si l'item fantôme est toujours dans la GUI, rendre l'item réel à vendre au joueur
            if (originalSellingItem != null) {
                // addItem returns the stacks that did not fit. Each one is dropped at the player's
                // position, so a full inventory loses nothing.
                player.getInventory().addItem(originalSellingItem).values()
                        .forEach(leftover -> player.getWorld().dropItemNaturally(player.getLocation(), leftover));
            }

            // Rendre l'item de prix au joueur
            if (originalPriceItem != null) {
                player.getInventory().addItem(originalPriceItem).values()
                        .forEach(leftover -> player.getWorld().dropItemNaturally(player.getLocation(), leftover));
            }
        }
    }
}
