/*
 * Builds and runs a per-player 54-slot chest menu showing sales leaderboards in three modes:
 * daily, monthly and all-time. The constructor draws the menu and registers the instance as an
 * event listener, and open shows it. Tab clicks change the mode held in currentType, and
 * initializeItems then redraws every slot of the same inventory in place. Each mode's show method
 * pulls the viewer's own sales and rank plus up to ten top sellers from the plugin's leaderboard
 * manager, with all text from the language manager. Closing the menu unregisters the listener,
 * which ends the instance's event handling.
 */
package com.welrovan.gui;

import com.welrovan.Main;
import com.welrovan.managers.VersionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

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
import org.bukkit.inventory.meta.SkullMeta;

public class LeaderboardGUI implements Listener {
    private final Main plugin;
    /**
     * One instance serves one viewer; the event handlers compare this field and the inventory by
     * reference, to ignore events from other menus and other players.
     */
    private final Player player;
    /**
     * Created once per instance and reused across tab switches, so redraws show up in the already
     * open view without reopening it.
     */
    private final Inventory inventory;
    
    // Leaderboard mode
    private enum LeaderboardType {
        DAILY, MONTHLY, ALL_TIME
    }
    
    /**
     * Starts on all-time, so the first draw shows the all-time board; only tab clicks change it
     * afterwards.
     */
    private LeaderboardType currentType = LeaderboardType.ALL_TIME;
    
    // Slot constants for controls
    private static final int DAILY_TAB_SLOT = 0;
    /**
     * Slots index a grid of six rows of nine from the top-left, so the three tabs sit at the left,
     * middle and right of the top row.
     */
    private static final int MONTHLY_TAB_SLOT = 4;
    private static final int ALL_TIME_TAB_SLOT = 8;
    /**
     * 49 is 5 * 9 + 4, the middle column of the bottom row.
     */
    private static final int BACK_SLOT = 49;
    
    public LeaderboardGUI(Main plugin, Player player) {
        this.plugin = plugin;
        this.player = player;
        // With a null holder the inventory has no owner object, so the click and close handlers
        // recognise it only by reference equality with this field; 54 slots gives six rows of
        // nine.
        this.inventory = Bukkit.createInventory(null, 54, 
                plugin.getLanguageManager().getMessage("leaderboard.title"));
        
        initializeItems();
        // Registration happens after the first draw and lasts until the close handler unregisters
        // this instance.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }
    
    /**
     * Rebuilds the whole menu: filler, tabs, back button and the selected leaderboard.
     */
    private void initializeItems() {
        inventory.clear();
        
        // Add filler glass panes
        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta meta = filler.getItemMeta();
        // A single-space name keeps the filler pane's hover tooltip blank.
        meta.setDisplayName(" ");
        filler.setItemMeta(meta);
        
        // Fill all slots with filler
        for (int i = 0; i < inventory.getSize(); i++) {
            // Every slot gets filler first, and later steps overwrite only the slots they use, so
            // seller slots not reached by a short list stay as filler and nothing from the
            // previous mode survives a redraw.
            inventory.setItem(i, filler);
        }
        
        // Add tabs
        addTabItem(DAILY_TAB_SLOT, Material.CLOCK, 
                plugin.getLanguageManager().getMessage("leaderboard.daily-tab-title"),
                plugin.getLanguageManager().getMessage("leaderboard.daily-tab-description"),
                currentType == LeaderboardType.DAILY);
        
        addTabItem(MONTHLY_TAB_SLOT, Material.BOOK, 
                plugin.getLanguageManager().getMessage("leaderboard.monthly-tab-title"),
                plugin.getLanguageManager().getMessage("leaderboard.monthly-tab-description"),
                currentType == LeaderboardType.MONTHLY);
        
        addTabItem(ALL_TIME_TAB_SLOT, Material.NETHER_STAR, 
                plugin.getLanguageManager().getMessage("leaderboard.all-time-tab-title"),
                plugin.getLanguageManager().getMessage("leaderboard.all-time-tab-description"),
                currentType == LeaderboardType.ALL_TIME);
        
        // Add back button
        ItemStack backButton = new ItemStack(Material.ARROW);
        ItemMeta backMeta = backButton.getItemMeta();
        backMeta.setDisplayName(plugin.getLanguageManager().getMessage("leaderboard.back-button-title"));
        backMeta.setLore(plugin.getLanguageManager().getMessageList("leaderboard.back-button-lore"));
        backButton.setItemMeta(backMeta);
        inventory.setItem(BACK_SLOT, backButton);
        
        // Show the leaderboard based on the selected type
        switch (currentType) {
            // Exactly one show method runs, chosen by currentType; each writes slots 13 and 22,
            // then either the barrier at 31 or the seller rows.
            case DAILY:
                showDailyLeaderboard();
                break;
            case MONTHLY:
                showMonthlyLeaderboard();
                break;
            case ALL_TIME:
                showAllTimeLeaderboard();
                break;
        }
    }
    
    /**
     * Places a tab button; the selected tab is shown as a lime glass pane.
     */
    private void addTabItem(int slot, Material material, String title, String description, boolean isSelected) {
        // A selected tab swaps its own icon for a lime pane, so a tab's material shows only while
        // it is unselected; the third lore line likewise switches between the selected and
        // unselected messages.
        ItemStack item = new ItemStack(isSelected ? Material.LIME_STAINED_GLASS_PANE : material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(title);
        
        List<String> lore = new ArrayList<>();
        // Divider lines frame the lore, the same way as on the seller items.
        lore.add("§8⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯");
        lore.add(description);
        
        if (isSelected) {
            lore.add(plugin.getLanguageManager().getMessage("leaderboard.selected-tab"));
        } else {
            lore.add(plugin.getLanguageManager().getMessage("leaderboard.unselected-tab"));
        }
        
        lore.add("§8⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯");
        meta.setLore(lore);
        
        item.setItemMeta(meta);
        inventory.setItem(slot, item);
    }
    
    /**
     * Daily mode puts a title at slot 13 (row two, centre) and the viewer's own stats head at 22
     * (row three, centre), then either a barrier at 31 or the seller rows.
     */
    private void showDailyLeaderboard() {
        // Add title item
        ItemStack title = new ItemStack(Material.CLOCK);
        ItemMeta titleMeta = title.getItemMeta();
        titleMeta.setDisplayName(plugin.getLanguageManager().getMessage("leaderboard.daily-title"));
        titleMeta.setLore(plugin.getLanguageManager().getMessageList("leaderboard.daily-description"));
        title.setItemMeta(titleMeta);
        inventory.setItem(13, title);
        
        // Add player stats
        UUID playerUUID = player.getUniqueId();
        int playerSales = plugin.getLeaderboardManager().getPlayerDailySales(playerUUID);
        // Rank is read separately from the sales total; a rank of zero or below is treated as
        // unranked further down.
        int playerRank = plugin.getLeaderboardManager().getPlayerRankDaily(playerUUID);
        
        ItemStack playerStats = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta playerMeta = (SkullMeta) playerStats.getItemMeta();
        // The stats head shows the viewer's own skin.
        playerMeta.setOwningPlayer(player);
        playerMeta.setDisplayName(plugin.getLanguageManager().getMessage("leaderboard.your-daily-stats-title"));
        
        Map<String, String> playerPlaceholders = new HashMap<>();
        playerPlaceholders.put("sales", String.valueOf(playerSales));
        // For example, rank 3 renders as "#3", while rank 0 renders the not-ranked message
        // instead.
        playerPlaceholders.put("rank", playerRank > 0 ? "#" + playerRank : 
                plugin.getLanguageManager().getMessage("leaderboard.not-ranked"));
        
        // The language manager fills the sales and rank placeholders into the stats lore lines.
        List<String> playerLore = plugin.getLanguageManager().getMessageList("leaderboard.your-daily-stats-lore", playerPlaceholders);
        playerMeta.setLore(playerLore);
        playerStats.setItemMeta(playerMeta);
        inventory.setItem(22, playerStats);
        
        // Add top sellers
        List<Map.Entry<UUID, Integer>> topSellers = plugin.getLeaderboardManager().getTopSellersDaily(10);
        
        // Ten entries are requested, matching the ten seller slots; an empty list puts a single
        // barrier at 31 in place of the rankings.
        if (topSellers.isEmpty()) {
            ItemStack noSellers = new ItemStack(Material.BARRIER);
            ItemMeta noMeta = noSellers.getItemMeta();
            noMeta.setDisplayName(plugin.getLanguageManager().getMessage("leaderboard.no-daily-sales-title"));
            noMeta.setLore(plugin.getLanguageManager().getMessageList("leaderboard.no-daily-sales-lore"));
            noSellers.setItemMeta(noMeta);
            inventory.setItem(31, noSellers);
        } else {
            displayTopSellers(topSellers);
        }
    }
    
    /**
     * Monthly mode follows the same layout and steps as the daily one, but reads monthly sales,
     * rank and top sellers and uses the monthly message keys.
     */
    private void showMonthlyLeaderboard() {
        // Add title item
        ItemStack title = new ItemStack(Material.BOOK);
        ItemMeta titleMeta = title.getItemMeta();
        titleMeta.setDisplayName(plugin.getLanguageManager().getMessage("leaderboard.monthly-title"));
        titleMeta.setLore(plugin.getLanguageManager().getMessageList("leaderboard.monthly-description"));
        title.setItemMeta(titleMeta);
        inventory.setItem(13, title);
        
        // Add player stats
        UUID playerUUID = player.getUniqueId();
        int playerSales = plugin.getLeaderboardManager().getPlayerMonthlySales(playerUUID);
        int playerRank = plugin.getLeaderboardManager().getPlayerRankMonthly(playerUUID);
        
        ItemStack playerStats = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta playerMeta = (SkullMeta) playerStats.getItemMeta();
        playerMeta.setOwningPlayer(player);
        playerMeta.setDisplayName(plugin.getLanguageManager().getMessage("leaderboard.your-monthly-stats-title"));
        
        Map<String, String> playerPlaceholders = new HashMap<>();
        playerPlaceholders.put("sales", String.valueOf(playerSales));
        playerPlaceholders.put("rank", playerRank > 0 ? "#" + playerRank : 
                plugin.getLanguageManager().getMessage("leaderboard.not-ranked"));
        
        List<String> playerLore = plugin.getLanguageManager().getMessageList("leaderboard.your-monthly-stats-lore", playerPlaceholders);
        playerMeta.setLore(playerLore);
        playerStats.setItemMeta(playerMeta);
        inventory.setItem(22, playerStats);
        
        // Add top sellers
        List<Map.Entry<UUID, Integer>> topSellers = plugin.getLeaderboardManager().getTopSellersMonthly(10);
        
        if (topSellers.isEmpty()) {
            ItemStack noSellers = new ItemStack(Material.BARRIER);
            ItemMeta noMeta = noSellers.getItemMeta();
            noMeta.setDisplayName(plugin.getLanguageManager().getMessage("leaderboard.no-monthly-sales-title"));
            noMeta.setLore(plugin.getLanguageManager().getMessageList("leaderboard.no-monthly-sales-lore"));
            noSellers.setItemMeta(noMeta);
            inventory.setItem(31, noSellers);
        } else {
            displayTopSellers(topSellers);
        }
    }
    
    /**
     * All-time mode mirrors the other two with all-time data; it is also the only mode whose
     * seller items get trophy lore, because displayTopSellers checks currentType.
     */
    private void showAllTimeLeaderboard() {
        // Add title item
        ItemStack title = new ItemStack(Material.NETHER_STAR);
        ItemMeta titleMeta = title.getItemMeta();
        titleMeta.setDisplayName(plugin.getLanguageManager().getMessage("leaderboard.all-time-title"));
        titleMeta.setLore(plugin.getLanguageManager().getMessageList("leaderboard.all-time-description"));
        title.setItemMeta(titleMeta);
        inventory.setItem(13, title);
        
        // Add player stats
        UUID playerUUID = player.getUniqueId();
        int playerSales = plugin.getLeaderboardManager().getPlayerAllTimeSales(playerUUID);
        int playerRank = plugin.getLeaderboardManager().getPlayerRankAllTime(playerUUID);
        
        ItemStack playerStats = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta playerMeta = (SkullMeta) playerStats.getItemMeta();
        playerMeta.setOwningPlayer(player);
        playerMeta.setDisplayName(plugin.getLanguageManager().getMessage("leaderboard.your-all-time-stats-title"));
        
        Map<String, String> playerPlaceholders = new HashMap<>();
        playerPlaceholders.put("sales", String.valueOf(playerSales));
        playerPlaceholders.put("rank", playerRank > 0 ? "#" + playerRank : 
                plugin.getLanguageManager().getMessage("leaderboard.not-ranked"));
        
        List<String> playerLore = plugin.getLanguageManager().getMessageList("leaderboard.your-all-time-stats-lore", playerPlaceholders);
        playerMeta.setLore(playerLore);
        playerStats.setItemMeta(playerMeta);
        inventory.setItem(22, playerStats);
        
        // Add top sellers
        List<Map.Entry<UUID, Integer>> topSellers = plugin.getLeaderboardManager().getTopSellersAllTime(10);
        
        if (topSellers.isEmpty()) {
            ItemStack noSellers = new ItemStack(Material.BARRIER);
            ItemMeta noMeta = noSellers.getItemMeta();
            noMeta.setDisplayName(plugin.getLanguageManager().getMessage("leaderboard.no-all-time-sales-title"));
            noMeta.setLore(plugin.getLanguageManager().getMessageList("leaderboard.no-all-time-sales-lore"));
            noSellers.setItemMeta(noMeta);
            inventory.setItem(31, noSellers);
        } else {
            displayTopSellers(topSellers);
        }
    }
    
    /**
     * Shows up to ten sellers; the first three get helmets instead of heads.
     */
    private void displayTopSellers(List<Map.Entry<UUID, Integer>> topSellers) {
        // Row for top 5
        int[] topSellerSlots = {38, 39, 40, 41, 42};
        
        // Row for sellers 6-10
        int[] otherSellerSlots = {29, 30, 31, 32, 33};
        
        // The i < 10 bound caps output at the ten available slots even if the manager returns more
        // entries.
        for (int i = 0; i < topSellers.size() && i < 10; i++) {
            Map.Entry<UUID, Integer> entry = topSellers.get(i);
            UUID sellerUUID = entry.getKey();
            int sales = entry.getValue();
            
            // Seller names are looked up through the leaderboard manager by UUID.
            String sellerName = plugin.getLeaderboardManager().getPlayerName(sellerUUID);
            // Positions 0 to 4 go to the lower row (slots 38 to 42) and positions 5 to 9 to the
            // upper row (slots 29 to 33); for example, i = 6 (seventh place) lands in
            // otherSellerSlots[1], which is slot 30.
            int slot = i < 5 ? topSellerSlots[i] : otherSellerSlots[i - 5];
            
            Material headType = Material.PLAYER_HEAD;
            String rankPrefix = "";
            
            // Special formatting for top 3
            if (i == 0) {
                // The top three get a helmet material from VersionManager and a coloured rank
                // label; every other position keeps a player head and a label built from its
                // one-based rank.
                headType = VersionManager.getHelmet("GOLDEN");
                rankPrefix = "§e§l" + plugin.getLanguageManager().getMessage("leaderboard.first-rank");
            } else if (i == 1) {
                headType = VersionManager.getHelmet("IRON");
                rankPrefix = "§7§l" + plugin.getLanguageManager().getMessage("leaderboard.second-rank");
            } else if (i == 2) {
                headType = VersionManager.getHelmet("COPPER");
                rankPrefix = "§6§l" + plugin.getLanguageManager().getMessage("leaderboard.third-rank");
            } else {
                Map<String, String> rankPlaceholders = new HashMap<>();
                // i + 1 turns the zero-based index into the displayed rank, so i = 3 shows rank 4.
                rankPlaceholders.put("rank", String.valueOf(i + 1));
                rankPrefix = "§f§l" + plugin.getLanguageManager().getMessage("leaderboard.other-rank", rankPlaceholders);
            }
            
            ItemStack seller = new ItemStack(headType);
            ItemMeta meta = seller.getItemMeta();
            
            // The skull owner is set only when the item is still a player head; any exception from
            // the cast or the owner lookup is swallowed, and the head keeps its default skin.
            if (headType == Material.PLAYER_HEAD && sellerUUID != null) {
                try {
                    SkullMeta skullMeta = (SkullMeta) meta;
                    skullMeta.setOwningPlayer(Bukkit.getOfflinePlayer(sellerUUID));
                } catch (Exception e) {
                    // Fallback to default skull
                }
            }
            
            // §r resets the rank label's colour and bold before the seller name is appended.
            meta.setDisplayName(rankPrefix + " §r" + sellerName);
            
            List<String> lore = new ArrayList<>();
            lore.add("§8⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯");
            
            Map<String, String> salesPlaceholders = new HashMap<>();
            salesPlaceholders.put("sales", String.valueOf(sales));
            lore.add(plugin.getLanguageManager().getMessage("leaderboard.seller-sales", salesPlaceholders));
            
            // Trophy tiers are tested from gold downward and the first one met wins; for example,
            // with requirements of 1000, 500 and 100, a seller with 700 sales fails gold, passes
            // silver and shows the silver line.
            if (currentType == LeaderboardType.ALL_TIME) {
                // Add trophy info
                if (sales >= plugin.getConfigManager().getTrophySalesRequirement("gold")) {
                    lore.add(plugin.getLanguageManager().getMessage("leaderboard.trophies-gold"));
                } else if (sales >= plugin.getConfigManager().getTrophySalesRequirement("silver")) {
                    lore.add(plugin.getLanguageManager().getMessage("leaderboard.trophies-silver"));
                } else if (sales >= plugin.getConfigManager().getTrophySalesRequirement("bronze")) {
                    lore.add(plugin.getLanguageManager().getMessage("leaderboard.trophies-bronze"));
                } else {
                    lore.add(plugin.getLanguageManager().getMessage("leaderboard.trophies-none"));
                }
            }
            
            // Marks the viewer's own entry by comparing UUIDs.
            if (sellerUUID.equals(player.getUniqueId())) {
                lore.add(plugin.getLanguageManager().getMessage("leaderboard.this-is-you"));
            }
            
            lore.add("§8⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯⎯");
            
            meta.setLore(lore);
            seller.setItemMeta(meta);
            inventory.setItem(slot, seller);
        }
    }
    
    public void open() {
        // Shows the prepared inventory; its items were already drawn in the constructor.
        player.openInventory(inventory);
    }
    
    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        // These reference checks limit handling to this instance's menu and viewer, since every
        // open leaderboard registers its own listener.
        if (e.getInventory() != inventory) return;
        if (e.getWhoClicked() != player) return;
        
        // Cancelling happens before the clicked-inventory check, so it blocks item moves anywhere
        // in the view, including clicks in the player's own inventory below; only clicks inside
        // the menu are acted on.
        e.setCancelled(true);
        if (e.getClickedInventory() != inventory) return;
        
        // getSlot is relative to the clicked inventory, which is this menu at this point, so it
        // can be compared directly with the slot constants.
        int slot = e.getSlot();
        
        // Handle tab clicks
        if (slot == DAILY_TAB_SLOT) {
            // Clicking the tab that is already selected does nothing; choosing a new mode redraws
            // the same inventory, which updates the open view.
            if (currentType != LeaderboardType.DAILY) {
                currentType = LeaderboardType.DAILY;
                initializeItems();
            }
        } else if (slot == MONTHLY_TAB_SLOT) {
            if (currentType != LeaderboardType.MONTHLY) {
                currentType = LeaderboardType.MONTHLY;
                initializeItems();
            }
        } else if (slot == ALL_TIME_TAB_SLOT) {
            if (currentType != LeaderboardType.ALL_TIME) {
                currentType = LeaderboardType.ALL_TIME;
                initializeItems();
            }
        } else if (slot == BACK_SLOT) {
            // Close the menu
            player.closeInventory();
        }
    }
    
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent e) {
        if (e.getInventory() != inventory) return;
        if (e.getPlayer() != player) return;
        
        // Removes every handler this instance registered in its constructor, so the closed menu
        // stops receiving events; the back button reaches this too, since closing the inventory
        // fires the close event.
        HandlerList.unregisterAll(this);
    }
}
