/*
 * Runs the admin subcommands of /itemshop: toggling test mode, resetting a player's trophies,
 * setting a per-player shop limit and reloading the config. Each test scripts joins, ops and
 * commands through run, one server tick per line. It then checks the sender's last chat line, the
 * plugin's managers or the YAML files in the data folder. The helpers read test mode by UUID and
 * take expected texts from the plugin's ConfigManager, so checks follow whatever language is
 * loaded.
 */
package com.welrovan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class AdminTest extends PluginTest {
    private boolean inTestMode(String name) {
        return plugin().getTestModeManager().isInTestMode(player(name).getUniqueId());
    }

    /**
     * Strips colour codes from the configured text so it compares equal to lines from messages(),
     * which are stripped the same way.
     */
    private String msg(String key) {
        return ChatColor.stripColor(plugin().getConfigManager().getMessage(key));
    }

    /** alice (not an op) owns one shop and looks at a second chest at 3 64 5; admin is an op. */
    private void oneShop() throws Exception {
        run("join admin", "op admin", "join alice", "give alice DIAMOND 20", "give alice EMERALD 1");
        createShop("alice", 0, 5, 1, 1);
        // The second chest gives a later /itemshop create something to refuse once the limit is
        // lowered. Standing at z 8 puts alice three blocks south of it, as createShop does for the
        // first shop.
        run("block 3 64 5 CHEST SOUTH", "move alice 3 64 8", "look alice 3 64 5");
    }

    @Test
    void testModeIsToggledByAdminsAndEndsWithTheSession() throws Exception {
        run("join alice", "join bob", "op alice", "cmd alice /itemshop admin test");
        assertTrue(lastMessage("alice").startsWith("Test mode enabled"));
        assertTrue(inTestMode("alice"));
        run("cmd alice /itemshop admin test");
        assertTrue(lastMessage("alice").startsWith("Test mode disabled"));
        assertFalse(inTestMode("alice"));
        run("cmd bob /itemshop admin test");
        assertEquals(msg("no-permission"), lastMessage("bob"));
        assertFalse(inTestMode("bob"));
        // Test mode is turned on, then the player quits and rejoins, so the final check shows the
        // mode does not outlive the session.
        run("cmd alice /itemshop admin test", "quit alice", "join alice");
        assertFalse(inTestMode("alice"));
    }

    @Test
    void resetStatsRemovesTheTrophiesOfOnlineAndKnownOfflinePlayers() throws Exception {
        run("join admin", "op admin", "join bob", "join carol", "quit carol");
        UUID bob = player("bob").getUniqueId();
        UUID carol = player("carol").getUniqueId();
        Path stats = dataFile("statistics.yml").toPath();
        // Writes one trophy entry straight into statistics.yml for each of an online player and an
        // offline one. The restart on the next line makes the plugin load them.
        Files.writeString(stats, "trophies:\n  " + bob + ":\n    bronze: true\n  " + carol + ":\n    gold: true\n");
        run("restart", "cmd admin /itemshop admin resetstats bob");
        YamlConfiguration file = YamlConfiguration.loadConfiguration(stats.toFile());
        assertFalse(file.contains("trophies." + bob));
        // Resetting bob leaves carol's gold trophy in the file, so the reset only touches the
        // named player.
        assertTrue(file.getBoolean("trophies." + carol + ".gold", false));
        run("cmd admin /itemshop admin resetstats carol");
        assertFalse(YamlConfiguration.loadConfiguration(stats.toFile()).contains("trophies." + carol));
        // For the offline player the reset must clear both the saved file and the in-memory trophy
        // state.
        assertFalse(plugin().getStatisticsManager().hasTrophy(carol, "gold"));
        run("cmd admin /itemshop admin resetstats ghost");
        assertEquals("Player not found: ghost", lastMessage("admin"));
    }

    @Test
    void setLimitTakesEffectAndRefusesANonNumber() throws Exception {
        oneShop();
        // With a limit of 1, the shop alice already owns fills it, so creating a shop on the
        // second chest is refused.
        run("cmd admin /itemshop admin setlimit alice 1", "cmd alice /itemshop create");
        assertTrue(lastMessage("alice").contains("You have reached the limit of 1 shops"));
        run("cmd admin /itemshop admin setlimit alice x");
        assertEquals("La limite doit être un nombre entier.", lastMessage("admin"));
    }

    @Test
    void reloadAppliesAChangedConfig() throws Exception {
        oneShop();
        Path config = dataFile("config.yml").toPath();
        // Both replacements need the default config.yml to hold these exact lines. If one is
        // absent, replace changes nothing and the checks after the reload fail.
        Files.writeString(config, Files.readString(config).replace("max-shops-per-player: 5", "max-shops-per-player: 1")
                .replace("language: en_US", "language: fr_FR"));
        run("cmd admin /itemshop admin reload");
        assertEquals(msg("config-reloaded"), lastMessage("admin"));
        run("cmd alice /itemshop create");
        assertTrue(lastMessage("alice").contains("Vous avez atteint la limite de 1 boutiques"));
        // The reload also switches the language manager, so a plain menu title comes back in
        // French.
        assertEquals("Meilleurs vendeurs", ChatColor.stripColor(plugin().getLanguageManager().getMessage("leaderboard.title")));
    }
}
