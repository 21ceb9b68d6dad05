/*
 * Restarts the server and checks what the plugin reloads from its data files. This covers a shop's
 * item with its display name, amounts, sales, sign and hologram text, and the per-player limit,
 * trophies and leaderboard figures. The first test builds that state through commands and one
 * sale. The second writes leaderboard.yml by hand, dated a day and a month back, and checks which
 * figures survive loading.
 */
package com.welrovan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.List;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.block.Sign;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

import com.welrovan.managers.LeaderboardManager;
import com.welrovan.models.Shop;

class PersistenceTest extends PluginTest {
    @Test
    void shopsLimitsTrophiesAndSalesSurviveARestart() throws Exception {
        Path config = dataFile("config.yml").toPath();
        // Lowers the bronze threshold from 10 to 2, so a single lot of 2 items earns it; the
        // reload below applies the change.
        Files.writeString(config, Files.readString(config).replace("bronze: 10", "bronze: 2"));
        run("join admin", "op admin", "cmd admin /itemshop admin reload", "join alice",
                "give alice DIAMOND 20 Shiny Gem", "give alice EMERALD 1");
        // 2 Shiny Gem for 3 emeralds. Bob's one lot moves 2 items, which counts as 2 sales.
        createShop("alice", 0, 5, 2, 3);
        run("use alice 0 64 5", "click alice 27", "click alice 0", "close alice", "join bob", "give bob EMERALD 3",
                "hit bob 0 64 5", "chat bob 1");
        // The date is taken right after the sale, so the daily and monthly checks can tell if
        // midnight passed before they run.
        LocalDate today = LocalDate.now();
        run("cmd admin /itemshop admin setlimit alice 1", "restart");

        Shop shop = plugin().getShopManager().getShop(server.getWorld().getBlockAt(0, 64, 5).getLocation());
        assertEquals("Shiny Gem", shop.getSellingItem().getItemMeta().getDisplayName());
        assertEquals(2, shop.getSellingAmount());
        assertEquals(3, shop.getPriceAmount());
        assertEquals(2, shop.getTotalSales());
        // Only the shop's two hologram lines exist as entities after the restart, rebuilt from the
        // saved shop.
        assertEquals(List.of("2x Shiny Gem", "for 3x emerald"), server.getWorld().getEntities().stream()
                .map(entity -> ChatColor.stripColor(entity.getCustomName())).toList());
        // For a chest facing south the sign sits one block south, at z 6.
        assertEquals(server.getWorld().getBlockAt(0, 64, 6).getLocation(), shop.getSign().getLocation());
        assertEquals("2x Shiny Gem", ChatColor.stripColor(((Sign) shop.getSign().getLocation().getBlock().getState()).getLine(2)));
        // The goods in the chest still match the shop's item
        run("hit bob 0 64 5");
        // Getting the quantity prompt means the reloaded item, custom name included, still matches
        // the goods in the chest.
        assertTrue(lastMessage("bob").endsWith("Type in chat how many you want to buy."));

        run("block 3 64 5 CHEST SOUTH", "move alice 3 64 8", "look alice 3 64 5", "cmd alice /itemshop create");
        // The limit of 1 set before the restart still applies, and alice's one shop fills it.
        assertTrue(lastMessage("alice").contains("You have reached the limit of"));

        UUID alice = player("alice").getUniqueId();
        assertTrue(plugin().getStatisticsManager().hasTrophy(alice, "bronze"));
        LeaderboardManager leaderboard = plugin().getLeaderboardManager();
        assertEquals(2, leaderboard.getPlayerAllTimeSales(alice));
        // Across midnight the figures of the day and month start again
        assertEquals(YearMonth.now().equals(YearMonth.from(today)) ? 2 : 0, leaderboard.getPlayerMonthlySales(alice));
        assertEquals(LocalDate.now().equals(today) ? 2 : 0, leaderboard.getPlayerDailySales(alice));
    }

    @Test
    void figuresOfAPastDayAndMonthAreDroppedOnLoad() throws Exception {
        UUID alice = UUID.randomUUID();
        // The layout of LeaderboardManager.saveLeaderboard, written yesterday and last month
        YamlConfiguration file = new YamlConfiguration();
        // Dates are written as ISO strings, one day and one month back, so on load the monthly and
        // daily figures count as past.
        file.set("day", LocalDate.now().minusDays(1).toString());
        file.set("month", YearMonth.now().minusMonths(1).toString());
        file.set("all-time." + alice, 7);
        file.set("monthly." + alice, 5);
        file.set("daily." + alice, 3);
        file.save(dataFile("leaderboard.yml"));
        run("restart");
        LeaderboardManager leaderboard = plugin().getLeaderboardManager();
        assertEquals(7, leaderboard.getPlayerAllTimeSales(alice));
        assertEquals(0, leaderboard.getPlayerMonthlySales(alice));
        assertEquals(0, leaderboard.getPlayerDailySales(alice));
    }
}
