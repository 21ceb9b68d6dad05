/*
 * Holds every shop in memory, keyed by its chest's block Location, along with per-player shop
 * limits and per-player pending purchases. Shops and limits are mirrored to shops.yml: the
 * constructor and reloadShops read the file, and each change (creating or removing a shop, setting
 * a limit, a completed purchase) rewrites the whole file through saveAllShops. A purchase takes
 * two steps. addPendingPurchase records which chest a player is buying from, and processPurchase
 * later runs completePurchase on the server thread and clears that entry. The sign and hologram
 * belong to each Shop; this class only places, creates and removes them at the right moments.
 */
package com.welrovan.managers;

import com.welrovan.Main;
import com.welrovan.models.Shop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Chest;
import org.bukkit.block.Sign;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class ShopManager {

    private final Main plugin;
    private final File shopsFile;
    /**
     * Location equality compares exact coordinates, so keys must be block-aligned. createShop and
     * loadShops both build keys from block coordinates, and a lookup with an unaligned position
     * such as a player's location finds nothing.
     */
    private final Map<Location, Shop> shops = new HashMap<>();
    private final Map<UUID, Integer> customLimits = new HashMap<>();
    /**
     * One pending chest per player. A second addPendingPurchase replaces the first.
     */
    private final Map<UUID, Location> pendingPurchases = new HashMap<>();

    public ShopManager(Main plugin) {
        this.plugin = plugin;
        this.shopsFile = new File(plugin.getDataFolder(), "shops.yml");
        loadShops();
    }

    private void loadShops() {
        // Bukkit's loadConfiguration gives an empty configuration when the file does not exist
        // yet, so a first start loads no shops.
        FileConfiguration config = YamlConfiguration.loadConfiguration(shopsFile);

        if (config.contains("shops")) {
            // The keys are the positional indices written by saveAllShops and only group each
            // shop's fields.
            for (String key : config.getConfigurationSection("shops").getKeys(false)) {
                String path = "shops." + key + ".";

                String worldName = config.getString(path + "world");
                // A shop whose world is not loaded stays out of memory. Because saveAllShops
                // writes from memory, the next save leaves it out of the file.
                World world = worldName == null ? null : Bukkit.getWorld(worldName);
                if (world == null) {
                    plugin.getLogger().warning("Skipping shop " + key + ": world " + worldName + " not found.");
                    continue;
                }

                UUID owner = UUID.fromString(config.getString(path + "owner"));
                ItemStack sellingItem = config.getItemStack(path + "selling-item");
                ItemStack priceItem = config.getItemStack(path + "price-item");
                Location chestLocation = new Location(world, config.getInt(path + "x"),
                        config.getInt(path + "y"), config.getInt(path + "z"));
                Shop shop = new Shop(plugin, owner, chestLocation, sellingItem, config.getInt(path + "selling-amount"),
                        priceItem, config.getInt(path + "price-amount"));
                // A new Shop starts at 0 sales, so adding the stored total restores it.
                shop.addSales(config.getInt(path + "total-sales"));
                // Both flags default to true when the key is absent.
                shop.setHologramVisible(config.getBoolean(path + "hologram-visible", true));
                shop.setNotificationsEnabled(config.getBoolean(path + "notifications-enabled", true));

                // A sign that is no longer there is forgotten
                if (config.contains(path + "sign")) {
                    Block signBlock = new Location(world, config.getInt(path + "sign.x"),
                            config.getInt(path + "sign.y"), config.getInt(path + "sign.z")).getBlock();
                    if (signBlock.getState() instanceof Sign) {
                        shop.setSign((Sign) signBlock.getState());
                    }
                }

                shops.put(chestLocation, shop);
                // A hidden hologram is not spawned. Its height comes from the plugin config.
                if (shop.isHologramVisible()) {
                    shop.createHologram(plugin.getConfigManager().getHologramHeight());
                }
            }
        }

        if (config.contains("custom-limits")) {
            for (String key : config.getConfigurationSection("custom-limits").getKeys(false)) {
                try {
                    // A key that is not a valid UUID is skipped by the catch below.
                    customLimits.put(UUID.fromString(key), config.getInt("custom-limits." + key));
                } catch (IllegalArgumentException e) {
                    // Invalid UUID, skip
                }
            }
        }
    }

    /**
     * Rewrites shops.yml from memory.
     */
    public void saveAllShops() {
        // A fresh configuration on each save, so only what this method writes survives in the
        // file.
        FileConfiguration config = new YamlConfiguration();

        int index = 0;
        for (Shop shop : shops.values()) {
            // Shops are renumbered from 0 on every save, in the map's iteration order.
            String path = "shops." + index++ + ".";
            Location location = shop.getChestLocation();

            config.set(path + "owner", shop.getOwner().toString());
            config.set(path + "world", location.getWorld().getName());
            config.set(path + "x", location.getBlockX());
            config.set(path + "y", location.getBlockY());
            config.set(path + "z", location.getBlockZ());
            config.set(path + "selling-item", shop.getSellingItem());
            config.set(path + "selling-amount", shop.getSellingAmount());
            config.set(path + "price-item", shop.getPriceItem());
            config.set(path + "price-amount", shop.getPriceAmount());
            config.set(path + "total-sales", shop.getTotalSales());
            config.set(path + "hologram-visible", shop.isHologramVisible());
            config.set(path + "notifications-enabled", shop.isNotificationsEnabled());

            // Only the sign's coordinates are stored. loadShops looks for the sign in the chest's
            // world.
            if (shop.getSign() != null) {
                Location signLocation = shop.getSign().getLocation();
                config.set(path + "sign.x", signLocation.getBlockX());
                config.set(path + "sign.y", signLocation.getBlockY());
                config.set(path + "sign.z", signLocation.getBlockZ());
            }
        }

        for (Map.Entry<UUID, Integer> entry : customLimits.entrySet()) {
            config.set("custom-limits." + entry.getKey(), entry.getValue());
        }

        try {
            // On failure the error is logged and the in-memory state keeps the change.
            config.save(shopsFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save shops to file!");
            e.printStackTrace();
        }
    }

    /**
     * This is the live map, so changes made through it are not saved until some other call runs
     * saveAllShops.
     */
    public Map<Location, Shop> getShops() {
        return shops;
    }

    public boolean isShop(Location location) {
        return shops.containsKey(location);
    }

    public Shop getShop(Location location) {
        return shops.get(location);
    }

    public boolean createShop(Player owner, Location chest, ItemStack sellingItem, int sellingAmount,
                              ItemStack priceItem, int priceAmount) {
        // Normalises to the block's own location, so 10.7, 64, 3.2 becomes the key 10, 64, 3, the
        // same form loadShops uses.
        Block chestBlock = chest.getBlock();
        Location chestLocation = chestBlock.getLocation();
        // Returns false for an existing shop or for any block other than a plain chest.
        if (shops.containsKey(chestLocation) || chestBlock.getType() != Material.CHEST) {
            return false;
        }

        // Clones, so later changes to the caller's stacks do not alter the shop.
        Shop shop = new Shop(plugin, owner.getUniqueId(), chestLocation, sellingItem.clone(), sellingAmount,
                priceItem.clone(), priceAmount);
        shops.put(chestLocation, shop);

        // Wall sign on the block in front of the chest, only if that block is free
        BlockFace facing = BlockFace.NORTH;
        if (chestBlock.getBlockData() instanceof Directional) {
            facing = ((Directional) chestBlock.getBlockData()).getFacing();
        }
        Block signBlock = chestBlock.getRelative(facing);
        // Only an AIR block is replaced. For anything else the shop has no sign, and updateSign
        // then does nothing.
        if (signBlock.getType() == Material.AIR) {
            signBlock.setType(Material.OAK_WALL_SIGN);
            BlockData signData = signBlock.getBlockData();
            if (signData instanceof Directional) {
                ((Directional) signData).setFacing(facing);
                signBlock.setBlockData(signData);
            }
            // Taken after setBlockData, so the stored state matches the placed sign.
            shop.setSign((Sign) signBlock.getState());
        }

        shop.updateSign();
        shop.createHologram(plugin.getConfigManager().getHologramHeight());
        saveAllShops();
        return true;
    }

    public boolean removeShop(Location location) {
        Shop shop = shops.get(location);
        if (shop == null) {
            return false;
        }

        // The hologram is cleared while the Shop is still reachable. After removal from the map
        // nothing could find its armor stands.
        shop.removeHologram();
        if (shop.getSign() != null) {
            Block signBlock = shop.getSign().getLocation().getBlock();
            // The block is cleared only while it still holds a sign, so whatever replaced the sign
            // is left alone. The chest itself is never touched.
            if (signBlock.getState() instanceof Sign) {
                signBlock.setType(Material.AIR);
            }
        }

        shops.remove(location);
        saveAllShops();
        return true;
    }

    /**
     * A linear scan over all shops, repeated by getTotalPlayerSales and hasReachedShopLimit on
     * each call.
     */
    public List<Shop> getPlayerShops(UUID playerUUID) {
        List<Shop> playerShops = new ArrayList<>();
        for (Shop shop : shops.values()) {
            if (shop.getOwner().equals(playerUUID)) {
                playerShops.add(shop);
            }
        }
        return playerShops;
    }

    public int getTotalPlayerSales(UUID playerUUID) {
        int total = 0;
        for (Shop shop : getPlayerShops(playerUUID)) {
            total += shop.getTotalSales();
        }
        return total;
    }

    public boolean hasReachedShopLimit(UUID playerUUID) {
        // With a limit of 3, a player owning 3 shops has reached it. A limit lowered below the
        // current count also reports true.
        return getPlayerShops(playerUUID).size() >= getShopLimit(playerUUID);
    }

    /**
     * The player's custom shop limit when one is set, else the config value.
     */
    public int getShopLimit(UUID playerUUID) {
        return customLimits.getOrDefault(playerUUID, plugin.getConfigManager().getMaxShopsPerPlayer());
    }

    /**
     * Sets a player's own shop limit; a limit <= 0 removes it (back to the config value).
     */
    public void setCustomShopLimit(UUID playerUUID, int limit) {
        if (limit <= 0) {
            customLimits.remove(playerUUID);
        } else {
            customLimits.put(playerUUID, limit);
        }
        saveAllShops();
    }

    public boolean isNearShop(Location location, int radius) {
        // The world is compared first because distance throws between different worlds. Distances
        // are measured to the chest's block corner, not its centre.
        for (Location shopLocation : shops.keySet()) {
            if (shopLocation.getWorld().equals(location.getWorld())
                    && shopLocation.distance(location) <= radius) {
                return true;
            }
        }
        return false;
    }

    public void addPendingPurchase(Player player, Location chestLocation) {
        pendingPurchases.put(player.getUniqueId(), chestLocation);
    }

    public void removePendingPurchase(Player player) {
        pendingPurchases.remove(player.getUniqueId());
    }

    /**
     * Buys quantity lots from the buyer's pending shop. Called from the async chat event,
     * so the work runs in a task on the server thread.
     */
    public void processPurchase(Player buyer, int quantity) {
        // The finally block clears the pending entry even when completePurchase returns early or
        // throws. Each call therefore uses up the pending purchase, and the player must start
        // again.
        plugin.getSchedulerManager().runTask(new BukkitRunnable() {
            @Override
            public void run() {
                try {
                    completePurchase(buyer, quantity);
                } finally {
                    removePendingPurchase(buyer);
                }
            }
        });
    }

    private void completePurchase(Player buyer, int quantity) {
        // The chest is read when the task runs, not when processPurchase was called.
        Location chestLocation = pendingPurchases.get(buyer.getUniqueId());
        Shop shop = chestLocation == null ? null : shops.get(chestLocation);
        // This also catches a chest broken since the purchase was started.
        if (shop == null || chestLocation.getBlock().getType() != Material.CHEST) {
            buyer.sendMessage(plugin.getConfigManager().getMessage("no-pending-purchase"));
            return;
        }

        Chest chest = (Chest) chestLocation.getBlock().getState();
        // long: a quantity too large to count is more than any chest or player holds
        long goods = (long) quantity * shop.getSellingAmount();
        long payment = (long) quantity * shop.getPriceAmount();
        // For example, 1,000,000,000 lots of 64 gives 64,000,000,000, clamped to 2,147,483,647,
        // which the containment check below then fails.
        int goodsCount = (int) Math.min(goods, Integer.MAX_VALUE);
        int paymentCount = (int) Math.min(payment, Integer.MAX_VALUE);

        if (!chest.getInventory().containsAtLeast(shop.getSellingItem(), goodsCount)) {
            buyer.sendMessage(plugin.getConfigManager().getMessage("not-enough-items"));
            return;
        }

        if (!buyer.getInventory().containsAtLeast(shop.getPriceItem(), paymentCount)) {
            // The message shows the unclamped long payment.
            buyer.sendMessage(plugin.getConfigManager().getMessage("not-enough-payment")
                    .replace("%amount%", String.valueOf(payment))
                    .replace("%item%", Shop.getItemName(shop.getPriceItem())));
            return;
        }

        // Fresh copies for each call: removeItem/addItem may change the stacks they are given
        chest.getInventory().removeItem(lot(shop.getSellingItem(), goodsCount));
        buyer.getInventory().removeItem(lot(shop.getPriceItem(), paymentCount));

        // addItem returns whatever did not fit. The buyer's overflow drops at their feet, and the
        // chest's overflow drops at the chest.
        for (ItemStack leftover : buyer.getInventory().addItem(lot(shop.getSellingItem(), goodsCount)).values()) {
            buyer.getWorld().dropItemNaturally(buyer.getLocation(), leftover);
        }
        for (ItemStack leftover : chest.getInventory().addItem(lot(shop.getPriceItem(), paymentCount)).values()) {
            chestLocation.getWorld().dropItemNaturally(chestLocation, leftover);
        }

        UUID ownerUUID = shop.getOwner();
        // Sales are counted in items, not lots. Buying 3 lots of 16 adds 48.
        shop.addSales(goodsCount);
        plugin.getLeaderboardManager().recordSale(ownerUUID, goodsCount);

        // Only an online owner is checked here. An offline owner's trophies are checked when they
        // join.
        Player owner = Bukkit.getPlayer(ownerUUID);
        if (owner != null) {
            plugin.getStatisticsManager().checkAndAwardTrophies(owner, getTotalPlayerSales(ownerUUID));
            if (shop.isNotificationsEnabled()) {
                owner.sendMessage(plugin.getConfigManager().getMessage("sale-notification")
                        .replace("%player%", buyer.getName())
                        .replace("%amount%", String.valueOf(goodsCount))
                        .replace("%item%", Shop.getItemName(shop.getSellingItem()))
                        .replace("%price%", String.valueOf(paymentCount))
                        .replace("%price_item%", Shop.getItemName(shop.getPriceItem())));
            }
        }

        buyer.sendMessage(plugin.getConfigManager().getMessage("purchase-success")
                .replace("%amount%", String.valueOf(goodsCount))
                .replace("%item%", Shop.getItemName(shop.getSellingItem()))
                .replace("%price%", String.valueOf(paymentCount))
                .replace("%price_item%", Shop.getItemName(shop.getPriceItem())));

        // Saved after every purchase so that the new sales total reaches the file.
        saveAllShops();
    }

    // A copy of the template holding that many items
    private ItemStack lot(ItemStack template, int amount) {
        // The clone keeps the template's meta. The amount may exceed one stack, and addItem and
        // removeItem spread it over several slots.
        ItemStack stack = template.clone();
        stack.setAmount(amount);
        return stack;
    }

    /**
     * Drops the shops whose chest is gone, with their hologram and sign.
     */
    public void validateAllShops() {
        // Iterates over a copy because removeShop changes the map. Each removal also rewrites the
        // file.
        for (Location location : new ArrayList<>(shops.keySet())) {
            if (location.getBlock().getType() != Material.CHEST) {
                removeShop(location);
            }
        }
    }

    public void removeAllHolograms() {
        for (Shop shop : shops.values()) {
            shop.removeHologram();
        }
    }

    public void reloadShops() {
        // Holograms go first. Clearing the map alone would leave the armor stands in the world
        // with no Shop referring to them.
        removeAllHolograms();
        shops.clear();
        customLimits.clear();
        loadShops();
    }
}
