/*
 * Represents one shop: the owner, the chest location, the item sold and the item asked in payment
 * with their lot amounts, a running sales total and two flags. A shop can also show itself on an
 * optional sign and as two floating armor-stand text lines. ShopManager creates or loads each
 * Shop, then calls updateSign and createHologram. Both build their text through getOfferLine,
 * which fills the amount and item placeholders of a LanguageManager message. Only the stands
 * spawned by this instance are tracked, in hologramLines, so removeHologram removes only those.
 */
package com.welrovan.models;

import com.welrovan.Main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Chest;
import org.bukkit.block.Sign;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Shop {

    private final Main plugin;
    private final UUID owner;
    /**
     * Final, because ShopManager keys its map by this location.
     */
    private final Location chestLocation;
    /**
     * The getter returns this very object. ShopManager clones it before changing the amount, and
     * other callers must do the same to avoid altering the offer.
     */
    private final ItemStack sellingItem;
    private int sellingAmount;
    private final ItemStack priceItem;
    private int priceAmount;
    /**
     * Counts items sold, not lots.
     */
    private int totalSales = 0;
    private boolean hologramVisible = true;
    private boolean notificationsEnabled = true;
    private Sign sign;
    private final List<ArmorStand> hologramLines = new ArrayList<>();

    public Shop(Main plugin, UUID owner, Location chestLocation, ItemStack sellingItem, int sellingAmount,
                ItemStack priceItem, int priceAmount) {
        this.plugin = plugin;
        this.owner = owner;
        this.chestLocation = chestLocation;
        this.sellingItem = sellingItem;
        this.sellingAmount = sellingAmount;
        this.priceItem = priceItem;
        this.priceAmount = priceAmount;
    }

    /**
     * Name of an item as shown to players: its display name, else its material name in lower case.
     */
    public static String getItemName(ItemStack item) {
        // Without a display name, DIAMOND_SWORD becomes "diamond sword".
        if (item.hasItemMeta() && item.getItemMeta().hasDisplayName()) {
            return item.getItemMeta().getDisplayName();
        }
        return item.getType().name().toLowerCase().replace('_', ' ');
    }

    public boolean isOwner(Player player) {
        return owner.equals(player.getUniqueId());
    }

    public UUID getOwner() {
        return owner;
    }

    public Location getChestLocation() {
        return chestLocation;
    }

    public ItemStack getSellingItem() {
        return sellingItem;
    }

    public int getSellingAmount() {
        return sellingAmount;
    }

    public void setSellingAmount(int sellingAmount) {
        this.sellingAmount = sellingAmount;
    }

    public ItemStack getPriceItem() {
        return priceItem;
    }

    public int getPriceAmount() {
        return priceAmount;
    }

    public void setPriceAmount(int priceAmount) {
        this.priceAmount = priceAmount;
    }

    public int getTotalSales() {
        return totalSales;
    }

    public void addSales(int amount) {
        totalSales += amount;
    }

    public boolean isHologramVisible() {
        return hologramVisible;
    }

    public void setHologramVisible(boolean hologramVisible) {
        this.hologramVisible = hologramVisible;
    }

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }

    /**
     * True when the chest holds at least one lot of the item for sale.
     */
    public boolean hasEnoughItems(Chest chest) {
        // One lot is sellingAmount items, so 16 diamonds need at least 16 in the chest.
        return chest.getInventory().containsAtLeast(sellingItem, sellingAmount);
    }

    public Sign getSign() {
        return sign;
    }

    public void setSign(Sign sign) {
        this.sign = sign;
    }

    /**
     * Writes the title, the owner and the offer on the shop's sign, if it has one.
     */
    public void updateSign() {
        if (sign == null) {
            return;
        }

        // getName is null for a player the server has never seen, and the owner line then gets an
        // empty name.
        String ownerName = Bukkit.getOfflinePlayer(owner).getName();
        sign.setLine(0, plugin.getLanguageManager().getMessage("shop-display.title"));
        sign.setLine(1, plugin.getLanguageManager().getMessage("shop-display.owner", "owner",
                ownerName != null ? ownerName : ""));
        sign.setLine(2, getOfferLine("shop-display.selling", sellingAmount, sellingItem));
        sign.setLine(3, getOfferLine("shop-display.price", priceAmount, priceItem));
        // setLine changes only this state snapshot. Nothing appears in the world until update()
        // writes it back.
        sign.update();
    }

    /**
     * Shows the offer above the chest's centre: selling line on top, price line 0.25 below.
     */
    public void createHologram(double height) {
        // Clears the old lines first, so repeated calls never stack duplicates.
        removeHologram();

        World world = chestLocation.getWorld();
        // The 0.5 offsets centre the text over the chest's block. The height comes from
        // ShopManager's config value.
        Location top = chestLocation.clone().add(0.5, height, 0.5);
        hologramLines.add(spawnLine(world, top, getOfferLine("shop-display.selling", sellingAmount, sellingItem)));
        // Cloned because add changes the Location it is called on, and top is still in use.
        hologramLines.add(spawnLine(world, top.clone().add(0, -0.25, 0),
                getOfferLine("shop-display.price", priceAmount, priceItem)));
    }

    public void removeHologram() {
        for (ArmorStand line : hologramLines) {
            line.remove();
        }
        hologramLines.clear();
    }

    /**
     * Remote management is always allowed unless the upgrade system is enabled.
     */
    public boolean canRemoteManage() {
        return !plugin.getConfigManager().isUpgradeSystemEnabled();
    }

    private ArmorStand spawnLine(World world, Location location, String text) {
        ArmorStand stand = world.spawn(location, ArmorStand.class);
        stand.setVisible(false);
        // Invisible and without gravity, the stand floats in place and shows only its custom name
        // as text.
        stand.setGravity(false);
        stand.setCustomName(text);
        stand.setCustomNameVisible(true);
        return stand;
    }

    private String getOfferLine(String path, int amount, ItemStack item) {
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("amount", String.valueOf(amount));
        placeholders.put("item", getItemName(item));
        return plugin.getLanguageManager().getMessage(path, placeholders);
    }
}
