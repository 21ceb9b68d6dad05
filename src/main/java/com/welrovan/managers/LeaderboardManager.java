package com.welrovan.managers;

import com.welrovan.Main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class LeaderboardManager {

    private final Main plugin;
    private final Map<UUID, Integer> allTimeSales = new HashMap<>();
    private final Map<UUID, Integer> monthlySales = new HashMap<>();
    private final Map<UUID, Integer> dailySales = new HashMap<>();

    public LeaderboardManager(Main plugin) {
        this.plugin = plugin;
        loadLeaderboard();
    }

    public void loadLeaderboard() {
    }

    public void saveLeaderboard() {
    }

    public void recordSale(UUID playerUUID, int amount) {
        allTimeSales.put(playerUUID, getPlayerAllTimeSales(playerUUID) + amount);
        monthlySales.put(playerUUID, getPlayerMonthlySales(playerUUID) + amount);
        dailySales.put(playerUUID, getPlayerDailySales(playerUUID) + amount);
    }

    public int getPlayerAllTimeSales(UUID playerUUID) {
        return allTimeSales.getOrDefault(playerUUID, 0);
    }

    public int getPlayerMonthlySales(UUID playerUUID) {
        return monthlySales.getOrDefault(playerUUID, 0);
    }

    public int getPlayerDailySales(UUID playerUUID) {
        return dailySales.getOrDefault(playerUUID, 0);
    }

    public int getPlayerRankAllTime(UUID playerUUID) {
        return getRank(playerUUID, allTimeSales);
    }

    public int getPlayerRankMonthly(UUID playerUUID) {
        return getRank(playerUUID, monthlySales);
    }

    public int getPlayerRankDaily(UUID playerUUID) {
        return getRank(playerUUID, dailySales);
    }

    private int getRank(UUID playerUUID, Map<UUID, Integer> salesMap) {
        if (!salesMap.containsKey(playerUUID) || salesMap.get(playerUUID) == 0) {
            return 0;
        }

        int playerSales = salesMap.get(playerUUID);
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
        return getTopSellers(monthlySales, limit);
    }

    public List<Map.Entry<UUID, Integer>> getTopSellersDaily(int limit) {
        return getTopSellers(dailySales, limit);
    }

    private List<Map.Entry<UUID, Integer>> getTopSellers(Map<UUID, Integer> salesMap, int limit) {
        List<Map.Entry<UUID, Integer>> sortedEntries = new ArrayList<>(salesMap.entrySet());
        sortedEntries.sort((e1, e2) -> e2.getValue().compareTo(e1.getValue()));

        List<Map.Entry<UUID, Integer>> topEntries = new ArrayList<>();
        for (Map.Entry<UUID, Integer> entry : sortedEntries) {
            if (entry.getValue() <= 0) continue;
            topEntries.add(entry);
            if (topEntries.size() >= limit) break;
        }

        return topEntries;
    }

    public String getPlayerName(UUID playerUUID) {
        OfflinePlayer player = Bukkit.getOfflinePlayer(playerUUID);
        return player.getName() != null ? player.getName() : "Unknown Player";
    }
}
