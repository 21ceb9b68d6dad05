/*
 * Checks the language files kept in the data folder. A reduced older file gets its missing keys
 * added back while keeping its own texts. Every language written at start has the same key paths
 * as English, in the same order. An unknown key returns a marker text and logs a warning.
 */
package com.welrovan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class LanguageTest extends PluginTest {
    @Test
    void olderLanguageFileGetsMissingKeysAndKeepsItsTexts() throws Exception {
        // Replaces en_US.yml with just two help keys. The restart on the next line makes the
        // plugin load this reduced file instead of a full one.
        Files.writeString(dataFile("language/en_US.yml").toPath(),
                "help:\n  title: \"&6Old help\"\n  create: \"&e/itemshop create &7- Make a shop\"\n");
        run("restart", "join alice", "cmd alice /itemshop help", "cmd alice /itemshop remove");
        YamlConfiguration file = YamlConfiguration.loadConfiguration(dataFile("language/en_US.yml"));
        assertEquals("&6Old help", file.getString("help.title"));
        // Keys the old file lacked, including whole sections such as shop-settings, are written
        // back into it with their default texts.
        assertEquals("&cYou must be looking at a chest.", file.getString("messages.not-a-chest"));
        assertEquals("&8Shop settings", file.getString("shop-settings.title"));
        // The two old help texts are still shown. The remove line, missing from the old file,
        // comes out in its default wording.
        assertEquals("Old help", messages("alice").get(0));
        assertEquals("/itemshop create - Make a shop", messages("alice").get(1));
        assertEquals("/itemshop remove - Remove the shop you look at", messages("alice").get(2));
        // The messages read through ConfigManager see the keys added back at once
        assertEquals("[ItemShops] You must be looking at a chest.", lastMessage("alice"));
    }

    @Test
    void everyLanguageWrittenAtTheStartHoldsExactlyTheKeysOfEnglish() {
        // ConfigManager writes each language it offers from the resources; one missing there is an empty file
        List<String> english = List.copyOf(YamlConfiguration.loadConfiguration(dataFile("language/en_US.yml")).getKeys(true));
        File[] languages = dataFile("language").listFiles();
        // getKeys(true) lists nested paths in file order, so the equal lists below mean the same
        // key paths in the same order as en_US.yml.
        assertEquals(6, languages.length);
        for (File language : languages) {
            assertEquals(english, List.copyOf(YamlConfiguration.loadConfiguration(language).getKeys(true)), language.getName());
        }
    }

    @Test
    void missingKeyShowsItsMarker() throws Exception {
        String text = ChatColor.stripColor(plugin().getLanguageManager().getMessage("no.such.key"));
        assertEquals("Missing translation: no.such.key", text);
        // The warning goes to the server log, while the player only sees the marker text.
        assertTrue(server.getLog().contains("WARNING Missing translation for: no.such.key"));
    }
}
