/*
 * Keeps per-player sale totals for three periods (all time, current month, current day) in
 * UUID-keyed maps and mirrors them to leaderboard.yml in the plugin data folder. The constructor
 * loads the file but restores monthly and daily totals only when their stored month and day match
 * the current ones. Each recorded sale clears any period whose day or month has passed, adds the
 * amount to all three maps, then rewrites the whole file. The monthly and daily getters, rank
 * lookups and top-seller lists also clear expired periods before reading, so a new day or month
 * starts from empty.
 */
package com.welrovan.managers;

import com.welrovan.Main;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class LeaderboardManager {

    private final Main plugin;
    private final Map<UUID, Integer> allTimeSales = new HashMap<>();
    private final Map<UUID, Integer> monthlySales = new HashMap<>();
    private final Map<UUID, Integer> dailySales = new HashMap<>();
    /**
     * These mark the day and month that the daily and monthly maps belong to; they are saved with
     * the totals and compared on load and before each period read.
     */
    private LocalDate currentDay = LocalDate.now();
    private YearMonth currentMonth = YearMonth.now();

    public LeaderboardManager(Main plugin) {
        this.plugin = plugin;
        loadLeaderboard();
    }

    public void loadLeaderboard() {
        FileConfiguration config = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "leaderboard.yml"));
        loadSales(config, "all-time", allTimeSales);
        // A missing "month" key gives null, which fails the match, so the monthly section is
        // skipped and starts empty.
        if (currentMonth.toString().equals(config.getString("month"))) {
            loadSales(config, "monthly", monthlySales);
        }
        if (currentDay.toString().equals(config.getString("day"))) {
            loadSales(config, "daily", dailySales);
        }
    }

    private void loadSales(FileConfiguration config, String path, Map<UUID, Integer> salesMap) {
        if (!config.contains(path)) {
            return;
        }
        for (String key : config.getConfigurationSection(path).getKeys(false)) {
            try {
                // getInt yields 0 for a value that is not a number, and a later duplicate key
                // simply overwrites the earlier one.
                salesMap.put(UUID.fromString(key), config.getInt(path + "." + key));
            } catch (IllegalArgumentException e) {
                // Invalid UUID, skip
            }
        }
    }

    public void saveLeaderboard() {
        File file = new File(plugin.getDataFolder(), "leaderboard.yml");
        // A fresh configuration is built, so totals cleared from the maps disappear from the file
        // instead of lingering from the last save.
        FileConfiguration config = new YamlConfiguration();
        config.set("day", currentDay.toString());
        config.set("month", currentMonth.toString());
        allTimeSales.forEach((uuid, sales) -> config.set("all-time." + uuid, sales));
        monthlySales.forEach((uuid, sales) -> config.set("monthly." + uuid, sales));
        dailySales.forEach((uuid, sales) -> config.set("daily." + uuid, sales));
        try {
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save leaderboard to file!");
            e.printStackTrace();
        }
    }

    // Daily and monthly figures only cover the current day and month
    private void resetExpiredPeriods() {
        // This is an equality test, so any change of date, even a clock moved backwards, clears
        // the daily totals.
        if (!LocalDate.now().equals(currentDay)) {
            dailySales.clear();
            currentDay = LocalDate.now();
        }
        if (!YearMonth.now().equals(currentMonth)) {
            monthlySales.clear();
            currentMonth = YearMonth.now();
        }
    }

    public void recordSale(UUID playerUUID, int amount) {
        // The reset must run before summing, or the first sale after midnight would be added to
        // the previous day's total.
        resetExpiredPeriods();
        allTimeSales.put(playerUUID, getPlayerAllTimeSales(playerUUID) + amount);
        monthlySales.put(playerUUID, getPlayerMonthlySales(playerUUID) + amount);
        dailySales.put(playerUUID, getPlayerDailySales(playerUUID) + amount);
        // The whole file is rewritten on every sale, on the caller's thread.
        saveLeaderboard();
    }

    public int getPlayerAllTimeSales(UUID playerUUID) {
        return allTimeSales.getOrDefault(playerUUID, 0);
    }

    public int getPlayerMonthlySales(UUID playerUUID) {
        resetExpiredPeriods();
        return monthlySales.getOrDefault(playerUUID, 0);
    }

    public int getPlayerDailySales(UUID playerUUID) {
        resetExpiredPeriods();
        return dailySales.getOrDefault(playerUUID, 0);
    }

    public int getPlayerRankAllTime(UUID playerUUID) {
        return getRank(playerUUID, allTimeSales);
    }

    public int getPlayerRankMonthly(UUID playerUUID) {
        resetExpiredPeriods();
        return getRank(playerUUID, monthlySales);
    }

    public int getPlayerRankDaily(UUID playerUUID) {
        resetExpiredPeriods();
        return getRank(playerUUID, dailySales);
    }

    private int getRank(UUID playerUUID, Map<UUID, Integer> salesMap) {
        // A player who is absent or at zero is unranked and gets 0.
        if (!salesMap.containsKey(playerUUID) || salesMap.get(playerUUID) == 0) {
            return 0;
        }

        int playerSales = salesMap.get(playerUUID);
        // Tied players share a rank of one plus the count of strictly higher totals; totals 50,
        // 30, 30, 10 give ranks 1, 2, 2, 4.
        int rank = 1;
        for (int sales : salesMap.values()) {
            if (sales > playerSales) {
                rank++;
            }
        }
        return rank;
    }

    public List<Map.Entry<UUID, Integer>> getTopSellersAllTime(int limit) {
        return getTopSellers(allTimeSales, limit);
    }

    public List<Map.Entry<UUID, Integer>> getTopSellersMonthly(int limit) {
        resetExpiredPeriods();
        return getTopSellers(monthlySales, limit);
    }

    public List<Map.Entry<UUID, Integer>> getTopSellersDaily(int limit) {
        resetExpiredPeriods();
        return getTopSellers(dailySales, limit);
    }

    private List<Map.Entry<UUID, Integer>> getTopSellers(Map<UUID, Integer> salesMap, int limit) {
        List<Map.Entry<UUID, Integer>> sortedEntries = new ArrayList<>(salesMap.entrySet());
        // The sort is descending, and ties follow the map's iteration order, which is undefined.
        sortedEntries.sort((e1, e2) -> e2.getValue().compareTo(e1.getValue()));

        List<Map.Entry<UUID, Integer>> topEntries = new ArrayList<>();
        for (Map.Entry<UUID, Integer> entry : sortedEntries) {
            if (entry.getValue() <= 0) continue;
            topEntries.add(entry);
            // The limit is checked only after adding, so a limit of 0 or less still returns one
            // entry when any positive total exists.
            if (topEntries.size() >= limit) break;
        }

        return topEntries;
    }

    public String getPlayerName(UUID playerUUID) {
        OfflinePlayer player = Bukkit.getOfflinePlayer(playerUUID);
        // getName can be null for a player the server has never seen.
        return player.getName() != null ? player.getName() : "Unknown Player";
    }
}
