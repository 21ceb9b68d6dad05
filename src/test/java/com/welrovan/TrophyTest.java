/*
 * Tests shop trophies earned by sales. Each test lowers the thresholds in config.yml and reloads,
 * then has bob buy from alice's shop. It checks the flags in statistics.yml, alice's XP level and
 * the broadcast every online player gets. A sale made while alice is offline is checked to award
 * at her next join.
 */
package com.welrovan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class TrophyTest extends PluginTest {
    /** Trophies at 2, 4 and 6 sales (config.yml, then reload); alice's stocked shop sells 2 diamonds for 1 emerald. */
    private void shop(boolean xp) throws Exception {
        Path config = dataFile("config.yml").toPath();
        // Plain text replacement only works while config.yml holds these exact default lines; if a
        // default changes, nothing is replaced and the thresholds stay high.
        Files.writeString(config, Files.readString(config).replace("bronze: 10", "bronze: 2")
                .replace("silver: 50", "silver: 4").replace("gold: 100", "gold: 6")
                .replace("xp-rewards-enabled: true", "xp-rewards-enabled: " + xp));
        run("join admin", "op admin", "cmd admin /itemshop admin reload", "join alice", "give alice DIAMOND 20",
                "give alice EMERALD 1");
        createShop("alice", 0, 5, 2, 1);
        run("use alice 0 64 5", "click alice 27", "click alice 0", "close alice", "join bob", "give bob EMERALD 10");
    }

    private void buy() throws Exception {
        // Each buy reaches the next threshold, so each adds 2 toward the 2, 4, 6 thresholds.
        run("hit bob 0 64 5", "chat bob 1");
    }

    private boolean trophy(String type) {
        // A missing file or key reads as false.
        return YamlConfiguration.loadConfiguration(dataFile("statistics.yml"))
                .getBoolean("trophies." + player("alice").getUniqueId() + "." + type, false);
    }

    private long broadcasts(String name, String type) {
        return messages(name).stream().filter(m -> m.contains("alice has earned the " + type + " shop trophy")).count();
    }

    @Test
    void salesReachBronzeSilverAndGoldEachOnce() throws Exception {
        shop(true);
        String[] types = {"bronze", "silver", "gold", "gold"};
        // Levels add +5 for bronze, +10 for silver and +20 for gold: 5, 15, 35. The fourth buy (8)
        // must leave gold and 35 unchanged.
        int[] levels = {5, 15, 35, 35};
        for (int i = 0; i < 4; i++) {
            buy();
            assertTrue(trophy(types[i]));
            assertEquals(levels[i], player("alice").getLevel());
            // The next trophy must not be earned early.
            if (i < 2) {
                assertFalse(trophy(types[i + 1]));
            }
        }
        // Exactly one broadcast per type to each player proves the fourth buy did not award gold
        // again.
        for (String type : new String[] {"BRONZE", "SILVER", "GOLD"}) {
            for (String name : new String[] {"alice", "bob", "admin"}) {
                assertEquals(1, broadcasts(name, type), name + " " + type);
            }
        }
    }

    @Test
    void noXpWhenXpRewardsAreDisabled() throws Exception {
        shop(false);
        buy();
        assertTrue(trophy("bronze"));
        assertEquals(0, player("alice").getLevel());
    }

    @Test
    void salesMadeWhileTheOwnerIsOfflineEarnTheTrophyAtJoin() throws Exception {
        shop(true);
        run("quit alice");
        buy();
        // Nothing is awarded or broadcast while alice is away; her join grants bronze, 5 levels
        // and one broadcast.
        assertFalse(trophy("bronze"));
        assertEquals(0, broadcasts("bob", "BRONZE"));
        run("join alice");
        assertTrue(trophy("bronze"));
        assertEquals(5, player("alice").getLevel());
        assertEquals(1, broadcasts("bob", "BRONZE"));
    }
}
