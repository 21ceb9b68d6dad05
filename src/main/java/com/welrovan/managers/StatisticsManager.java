/*
 * Stores which shop trophies each player holds in a YAML file in the plugin's data folder, under
 * keys of the form "trophies.<uuid>.<type>", and reports on them. The constructor creates the file
 * if needed and loads it into memory. Each award or reset changes that in-memory config and writes
 * the whole file back at once. checkAndAwardTrophies compares a sales count with the configured
 * bronze, silver and gold thresholds and awards each tier not yet held. getGlobalStats merges
 * sales totals from the shop manager with trophy counts read from the file.
 */
package com.welrovan.managers;

import com.welrovan.Main;
import com.welrovan.models.Shop;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class StatisticsManager {
    
    private final Main plugin;
    private final File statsFile;
    /**
     * Not final because reloadStats replaces it with a fresh load from disk.
     */
    private FileConfiguration statsConfig;
    
    public StatisticsManager(Main plugin) {
        this.plugin = plugin;
        this.statsFile = new File(plugin.getDataFolder(), "statistics.yml");
        
        // If creating the file fails, the error is only logged and loading still runs.
        if (!statsFile.exists()) {
            try {
                statsFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().severe("Could not create statistics.yml file!");
                e.printStackTrace();
            }
        }
        
        this.statsConfig = YamlConfiguration.loadConfiguration(statsFile);
    }
    
    /**
     * Each tier is checked on its own, so one call can award several. With requirements 10, 50 and
     * 100 and totalSales 60, bronze and silver are awarded if not yet held, and gold is not.
     */
    public void checkAndAwardTrophies(Player player, int totalSales) {
        UUID playerUUID = player.getUniqueId();
        
        // Get trophy requirements from config
        int bronzeReq = plugin.getConfigManager().getTrophySalesRequirement("bronze");
        if (totalSales >= bronzeReq && !hasTrophy(playerUUID, "bronze")) {
            awardTrophy(player, "bronze");
        }
        
        int silverReq = plugin.getConfigManager().getTrophySalesRequirement("silver");
        if (totalSales >= silverReq && !hasTrophy(playerUUID, "silver")) {
            awardTrophy(player, "silver");
        }
        
        int goldReq = plugin.getConfigManager().getTrophySalesRequirement("gold");
        if (totalSales >= goldReq && !hasTrophy(playerUUID, "gold")) {
            awardTrophy(player, "gold");
        }
    }
    
    private void awardTrophy(Player player, String trophyType) {
        UUID playerUUID = player.getUniqueId();
        
        // Recorded and saved before any messages, so a later check sees the trophy as held and
        // does not award it again.
        statsConfig.set("trophies." + playerUUID + "." + trophyType, true);
        saveStats();
        
        // Send messages
        player.sendMessage("§6§l=== Trophy Unlocked! ===");
        // getTrophyColor returns one formatting code character, which follows the § sign to colour
        // the trophy name.
        player.sendMessage("§7You have earned the §" + getTrophyColor(trophyType) + 
            trophyType.toUpperCase() + " §7trophy!");
        player.sendMessage("§7For selling §f" + plugin.getConfigManager().getTrophySalesRequirement(trophyType) + 
            " §7items in your shops.");
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
        
        // Award XP if enabled
        if (plugin.getConfigManager().isXpRewardsEnabled()) {
            int xpReward = plugin.getConfigManager().getTrophyXpReward(trophyType);
            // Adds whole experience levels, not experience points.
            player.giveExpLevels(xpReward);
            player.sendMessage("§a+ " + xpReward + " XP Levels");
        }
        
        Bukkit.broadcastMessage("§6§l[ItemShops] §f" + player.getName() + 
            " §7has earned the §" + getTrophyColor(trophyType) + trophyType.toUpperCase() + " §7shop trophy!");
    }
    
    /**
     * Returns false when the player or trophy type has no entry.
     */
    public boolean hasTrophy(UUID playerUUID, String trophyType) {
        return statsConfig.getBoolean("trophies." + playerUUID + "." + trophyType, false);
    }
    
    public String getTrophyStatus(UUID playerUUID, String trophyType) {
        boolean hasUnlocked = hasTrophy(playerUUID, trophyType);
        int totalSales = plugin.getShopManager().getTotalPlayerSales(playerUUID);
        int requirement = plugin.getConfigManager().getTrophySalesRequirement(trophyType);
        
        // Unlocked takes priority; "available" means sales have reached the requirement but no
        // trophy is recorded yet.
        if (hasUnlocked) {
            return plugin.getLanguageManager().getMessage("trophy-status.unlocked");
        } else if (totalSales >= requirement) {
            return plugin.getLanguageManager().getMessage("trophy-status.available");
        } else {
            return plugin.getLanguageManager().getMessage("trophy-status.locked");
        }
    }
    
    public void resetPlayerTrophies(UUID playerUUID) {
        // Setting the player's whole section to null removes every trophy type for that player in
        // one step.
        statsConfig.set("trophies." + playerUUID, null);
        saveStats();
    }
    
    /**
     * Standard Minecraft colour codes, with gray for any unknown type.
     */
    private String getTrophyColor(String trophyType) {
        switch (trophyType.toLowerCase()) {
            case "bronze": return "e";
            case "silver": return "f";
            case "gold": return "6";
            default: return "7";
        }
    }
    
    public Map<String, Integer> getGlobalStats() {
        Map<String, Integer> stats = new HashMap<>();
        
        int totalShops = plugin.getShopManager().getShops().size();
        int totalSales = 0;
        int playersWithBronze = 0;
        int playersWithSilver = 0;
        int playersWithGold = 0;
        
        // Sums the sales of every shop into an int.
        for (Shop shop : plugin.getShopManager().getShops().values()) {
            totalSales += shop.getTotalSales();
        }
        
        // Count trophies from stats file
        if (statsConfig.contains("trophies")) {
            // Only the top-level keys are read, so each player is counted at most once per tier.
            // Keys that are not valid UUIDs are skipped by the catch below.
            for (String uuidStr : statsConfig.getConfigurationSection("trophies").getKeys(false)) {
                try {
                    UUID uuid = UUID.fromString(uuidStr);
                    if (hasTrophy(uuid, "bronze")) playersWithBronze++;
                    if (hasTrophy(uuid, "silver")) playersWithSilver++;
                    if (hasTrophy(uuid, "gold")) playersWithGold++;
                } catch (IllegalArgumentException e) {
                    // Invalid UUID, skip
                }
            }
        }
        
        stats.put("totalShops", totalShops);
        stats.put("totalSales", totalSales);
        stats.put("playersWithBronze", playersWithBronze);
        stats.put("playersWithSilver", playersWithSilver);
        stats.put("playersWithGold", playersWithGold);
        
        return stats;
    }
    
    /**
     * A failed save is only logged, and the in-memory config keeps the change.
     */
    private void saveStats() {
        try {
            statsConfig.save(statsFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save statistics to file!");
            e.printStackTrace();
        }
    }
    
    /**
     * Rereads the file, replacing whatever is held in memory.
     */
    public void reloadStats() {
        this.statsConfig = YamlConfiguration.loadConfiguration(statsFile);
    }
}
