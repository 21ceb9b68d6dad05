/*
 * Shows one player a six-row statistics view with their bronze, silver and gold trophy status,
 * their shop and sales counts, server-wide totals, and buttons for the leaderboard and for going
 * back. The constructor draws all items and registers the instance as a listener. Clicks are
 * cancelled, and the back and leaderboard slots close this view and open another. The fromCommand
 * flag decides whether back returns to the shop list or only closes, and closing unregisters the
 * listener.
 */
package com.welrovan.gui;

import com.welrovan.Main;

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
import org.bukkit.inventory.meta.SkullMeta;

public class StatisticsGUI implements Listener {
    private final Main plugin;
    private final Player player;
    private final Inventory inventory;
    /**
     * True when the view came from a command; back then only closes instead of opening the shop
     * list.
     */
    private final boolean fromCommand;
    

    /**
     * The trophies take the second row at columns 2, 4 and 6, global stats sit at 22 in the centre
     * of the third row, and back sits at 49 in the centre of the bottom row.
     */
    private static final int BRONZE_TROPHY_SLOT = 11;
    private static final int SILVER_TROPHY_SLOT = 13;
    private static final int GOLD_TROPHY_SLOT = 15;
    private static final int PLAYER_STATS_SLOT = 31;
    private static final int GLOBAL_STATS_SLOT = 22;
    private static final int BACK_SLOT = 49;
    /**
     * This is the same index as the player stats slot, so a click there is handled as the
     * leaderboard button.
     */
    private static final int LEADERBOARD_BUTTON_SLOT = 31;

    public StatisticsGUI(Main plugin, Player player) {
        // Defaults fromCommand to false, so back opens the shop list.
        this(plugin, player, false);
    }
    
    public StatisticsGUI(Main plugin, Player player, boolean fromCommand) {
        this.plugin = plugin;
        this.player = player;
        this.fromCommand = fromCommand;
        this.inventory = Bukkit.createInventory(null, 54, plugin.getLanguageManager().getMessage("statistics.title"));
        
        initializeItems();

        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    private void initializeItems() {
        // Clearing and then filling every slot resets the whole grid before the buttons are
        // placed.
        inventory.clear();

        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        fillerMeta.setDisplayName(" ");
        filler.setItemMeta(fillerMeta);

        for (int i = 0; i < inventory.getSize(); i++) {
            inventory.setItem(i, filler);
        }


        ItemStack borderItem = new ItemStack(Material.YELLOW_STAINED_GLASS_PANE);
        ItemMeta borderMeta = borderItem.getItemMeta();
        borderMeta.setDisplayName("§e✦");
        borderItem.setItemMeta(borderMeta);

        // Yellow panes trace the frame. Row 0 is slots 0 to 8, and for each row i the loop sets
        // the left edge i*9 and the right edge i*9+8, for example 45 and 53 in the last row.
        for (int i = 0; i < 9; i++) {
            inventory.setItem(i, borderItem);
        }

        for (int i = 0; i < 6; i++) {
            inventory.setItem(i * 9, borderItem);
            inventory.setItem(i * 9 + 8, borderItem);
        }

        // The bottom row skips 49, so the back button placed later is the only item there.
        for (int i = 45; i < 54; i++) {
            if (i != BACK_SLOT) {
                inventory.setItem(i, borderItem);
            }
        }


        // The type strings must be lowercase bronze, silver or gold to match addTrophy's title
        // switch and the lore key it builds.
        addTrophy(BRONZE_TROPHY_SLOT, "bronze", Material.GOLDEN_HELMET);
        addTrophy(SILVER_TROPHY_SLOT, "silver", Material.IRON_HELMET);
        addTrophy(GOLD_TROPHY_SLOT, "gold", Material.DIAMOND_HELMET);
        
        ItemStack playerStats = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta playerMeta = (SkullMeta) playerStats.getItemMeta();
        playerMeta.setOwningPlayer(player);
        playerMeta.setDisplayName(plugin.getLanguageManager().getMessage("statistics.player-stats-title"));
        

        Map<String, String> playerStatsPlaceholders = new HashMap<>();
        // The shop count is the size of the list the shop manager returns for this UUID, and sales
        // is its per-player total.
        playerStatsPlaceholders.put("shops", String.valueOf(plugin.getShopManager().getPlayerShops(player.getUniqueId()).size()));
        playerStatsPlaceholders.put("sales", String.valueOf(plugin.getShopManager().getTotalPlayerSales(player.getUniqueId())));
        List<String> playerLore = plugin.getLanguageManager().getMessageList("statistics.player-stats-lore", playerStatsPlaceholders);
        playerMeta.setLore(playerLore);
        playerStats.setItemMeta(playerMeta);
        inventory.setItem(PLAYER_STATS_SLOT, playerStats);

        ItemStack globalStats = new ItemStack(Material.NETHER_STAR);
        ItemMeta globalMeta = globalStats.getItemMeta();
        globalMeta.setDisplayName(plugin.getLanguageManager().getMessage("statistics.global-stats-title"));
        
        // The map is read by fixed keys, and a key it lacks renders as the word null, because
        // String.valueOf on a null Integer returns that text.
        Map<String, Integer> stats = plugin.getStatisticsManager().getGlobalStats();
        
        Map<String, String> globalStatsPlaceholders = new HashMap<>();
        globalStatsPlaceholders.put("total_shops", String.valueOf(stats.get("totalShops")));
        globalStatsPlaceholders.put("total_sales", String.valueOf(stats.get("totalSales")));
        globalStatsPlaceholders.put("bronze_count", String.valueOf(stats.get("playersWithBronze")));
        globalStatsPlaceholders.put("silver_count", String.valueOf(stats.get("playersWithSilver")));
        globalStatsPlaceholders.put("gold_count", String.valueOf(stats.get("playersWithGold")));
        List<String> globalLore = plugin.getLanguageManager().getMessageList("statistics.global-stats-lore", globalStatsPlaceholders);
        globalMeta.setLore(globalLore);
        globalStats.setItemMeta(globalMeta);
        inventory.setItem(GLOBAL_STATS_SLOT, globalStats);

        // Shares its slot with the player stats head and replaces it
        ItemStack leaderboardButton = new ItemStack(Material.BOOK);
        ItemMeta leaderboardMeta = leaderboardButton.getItemMeta();
        leaderboardMeta.setDisplayName(plugin.getLanguageManager().getMessage("statistics.leaderboard-button-title"));
        leaderboardMeta.setLore(plugin.getLanguageManager().getMessageList("statistics.leaderboard-button-lore"));
        leaderboardButton.setItemMeta(leaderboardMeta);
        inventory.setItem(LEADERBOARD_BUTTON_SLOT, leaderboardButton);

        ItemStack backButton = new ItemStack(Material.ARROW);
        ItemMeta backMeta = backButton.getItemMeta();
        backMeta.setDisplayName(plugin.getLanguageManager().getMessage("statistics.back-button-title"));
        backMeta.setLore(plugin.getLanguageManager().getMessageList("statistics.back-button-lore"));
        backButton.setItemMeta(backMeta);
        inventory.setItem(BACK_SLOT, backButton);
    }

    /**
     * Status comes from the statistics manager for this player, and the requirement and reward
     * come from config; all three fill the lore placeholders.
     */
    private void addTrophy(int slot, String trophyType, Material material) {
        ItemStack trophy = new ItemStack(material);
        ItemMeta trophyMeta = trophy.getItemMeta();
        
        String status = plugin.getStatisticsManager().getTrophyStatus(player.getUniqueId(), trophyType);
        int requirement = plugin.getConfigManager().getTrophySalesRequirement(trophyType);
        int reward = plugin.getConfigManager().getTrophyXpReward(trophyType);

        String titleKey;
        // Known types map to their own title key and any other string gets the unknown title, but
        // the lore key below is still built from the type itself.
        switch (trophyType) {
            case "bronze":
                titleKey = "statistics.bronze-trophy-title";
                break;
            case "silver":
                titleKey = "statistics.silver-trophy-title";
                break;
            case "gold":
                titleKey = "statistics.gold-trophy-title";
                break;
            default:
                titleKey = "statistics.unknown-trophy-title";
        }
        
        trophyMeta.setDisplayName(plugin.getLanguageManager().getMessage(titleKey));

        Map<String, String> trophyPlaceholders = new HashMap<>();
        trophyPlaceholders.put("status", status);
        trophyPlaceholders.put("requirement", String.valueOf(requirement));
        trophyPlaceholders.put("reward", String.valueOf(reward));
        
        // For gold, the key becomes statistics.gold-trophy-lore.
        List<String> lore = plugin.getLanguageManager().getMessageList("statistics." + trophyType + "-trophy-lore", trophyPlaceholders);
        trophyMeta.setLore(lore);
        trophy.setItemMeta(trophyMeta);
        inventory.setItem(slot, trophy);
    }

    public void open() {
        // Unlike the settings view, there is no distance or permission check here.
        player.openInventory(inventory);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // These reference checks limit the handler to this view, since every registered instance
        // receives the event.
        if (event.getInventory() != inventory) return;
        if (event.getWhoClicked() != player) return;
        
        // Cancelling every click keeps the view read-only, including clicks in the player's own
        // inventory below it.
        event.setCancelled(true);
        
        if (event.getClickedInventory() != inventory) return;
        
        int slot = event.getSlot();
        

        // closeInventory fires the close handler, which unregisters this listener before the next
        // view is built.
        if (slot == BACK_SLOT) {
            player.closeInventory();
            if (!fromCommand) {
                new ShopsListGUI(plugin, player).open();
            }
            return;
        }
        

        // A click here closes this view and opens the leaderboard whatever fromCommand holds.
        if (slot == LEADERBOARD_BUTTON_SLOT) {
            player.closeInventory();
            new LeaderboardGUI(plugin, player).open();
            return;
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (event.getInventory() != inventory) return;
        if (event.getPlayer() != player) return;
        // After this the instance receives no events, so reopening needs a new StatisticsGUI.
        HandlerList.unregisterAll(this);
    }
}
