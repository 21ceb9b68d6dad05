/*
 * Loads the plugin's config.yml and the selected language file, and serves colored chat messages,
 * GUI texts and typed shop settings from them. Construction fills a table of default settings,
 * merges any missing keys into config.yml and saves it, then picks the language and loads
 * language/<code>.yml from the data folder. Bundled language files are copied out only when
 * absent, and a missing language file falls back to en_US. Message getters read the last loaded
 * languageConfig, setting getters read config, and reloadConfig repeats the merge and always
 * reloads the language.
 */
package com.welrovan.managers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class ConfigManager {

    private final JavaPlugin plugin;
    private FileConfiguration config;
    private FileConfiguration languageConfig;
    /**
     * Maps each config key to its default; loadConfig and reloadConfig use it to fill gaps. The
     * fallback arguments in the getters below repeat these values, so change both places together.
     */
    private final Map<String, Object> defaultValues = new HashMap<>();
    /**
     * Null until loadConfig sets it; loadLanguageConfig builds the file path from it.
     */
    private String language;

    public ConfigManager(JavaPlugin plugin) {
        this.plugin = plugin;
        // Order matters: defaults must exist before loadConfig merges them, and loadConfig sets
        // language before any language file is read. Since language starts null, loadConfig
        // already loads the language once, so the next call loads it a second time.
        setupDefaultValues();
        loadConfig();
        loadLanguageConfig();
    }

    private void setupDefaultValues() {
        // Paramètres généraux
        defaultValues.put("language", "en_US");
        defaultValues.put("prefix", "&8[&6ItemShops&8]");
        
        // Paramètres des shops
        defaultValues.put("shop.hologram-height", 2.0);
        defaultValues.put("shop.protection-radius", 1);
        defaultValues.put("shop.max-shops-per-player", 5);
        
        // Paramètres du système d'amélioration
        defaultValues.put("shop.upgrade-system-enabled", false);
        defaultValues.put("shop.upgrade-cost-level2", 100);
        defaultValues.put("shop.upgrade-cost-level3", 500);
        defaultValues.put("shop.upgrade-currency", "EMERALD");
        
        // Paramètres des trophées
        defaultValues.put("shop.trophy-requirements.bronze", 10);
        defaultValues.put("shop.trophy-requirements.silver", 50);
        defaultValues.put("shop.trophy-requirements.gold", 100);
        
        // Récompenses de trophées (expérience)
        defaultValues.put("shop.trophy-rewards.bronze", 5);
        defaultValues.put("shop.trophy-rewards.silver", 10);
        defaultValues.put("shop.trophy-rewards.gold", 20);
        defaultValues.put("shop.xp-rewards-enabled", true);
    }

    private void loadConfig() {
        // Créer le fichier de configuration par défaut s'il n'existe pas
        plugin.saveDefaultConfig();
        
        // Charger la configuration
        config = plugin.getConfig();
        
        // Ajouter les valeurs par défaut manquantes dans la configuration
        boolean needsSave = false;
        for (Map.Entry<String, Object> entry : defaultValues.entrySet()) {
            // Only absent keys are set, so values the user wrote are kept even if they have an odd
            // type.
            if (!config.contains(entry.getKey())) {
                config.set(entry.getKey(), entry.getValue());
                needsSave = true;
            }
        }
        
        // Sauvegarder toutes les valeurs ajoutées
        if (needsSave) {
            try {
                // If saving fails, the added defaults still live in memory for this session, so
                // the getters see them.
                config.save(new File(plugin.getDataFolder(), "config.yml"));
                plugin.getLogger().info("Added missing configuration options with default values.");
            } catch (IOException e) {
                plugin.getLogger().warning("Could not save updated configuration: " + e.getMessage());
            }
        }
        
        // Déterminer la langue
        String newLanguage = config.getString("language", "en_US");
        // On the first call language is null, equals returns false, and the language is always
        // loaded.
        if (!newLanguage.equals(language)) {
            language = newLanguage;
            loadLanguageConfig();
        }
    }

    private void loadLanguageConfig() {
        // Créer le dossier de langue s'il n'existe pas
        File langDir = new File(plugin.getDataFolder(), "language");
        // The mkdirs result is not checked; if the folder cannot be made, the copies below fail
        // and only log warnings.
        if (!langDir.exists()) {
            langDir.mkdirs();
        }
        
        // Sauvegarder les fichiers de langue par défaut
        saveDefaultLanguageFile("en_US.yml");
        saveDefaultLanguageFile("fr_FR.yml");
        saveDefaultLanguageFile("es_ES.yml");
        saveDefaultLanguageFile("de_DE.yml");
        saveDefaultLanguageFile("nl_NL.yml");
        saveDefaultLanguageFile("pt_BR.yml");
        
        // Charger la configuration de langue
        File langFile = new File(plugin.getDataFolder(), "language/" + language + ".yml");
        // For example language "it_IT" with no file loads en_US.yml, but the language field keeps
        // "it_IT", which the log line and getLanguage report.
        if (!langFile.exists()) {
            plugin.getLogger().warning("Language file for " + language + " not found, using en_US instead.");
            langFile = new File(plugin.getDataFolder(), "language/en_US.yml");
            if (!langFile.exists()) {
                saveDefaultLanguageFile("en_US.yml");
            }
        }
        
        // An empty file yields an empty configuration, so every lookup then returns the "not
        // found" fallback text.
        languageConfig = YamlConfiguration.loadConfiguration(langFile);
        plugin.getLogger().info("Loaded language: " + language);
    }

    private void saveDefaultLanguageFile(String filename) {
        File langFile = new File(plugin.getDataFolder(), "language/" + filename);
        // An existing file is never overwritten, even if the bundled resource has new keys.
        if (!langFile.exists()) {
            try {
                InputStream in = plugin.getResource("language/" + filename);
                if (in != null) {
                    Files.copy(in, langFile.toPath());
                    plugin.getLogger().info("Created language file: " + filename);
                } else {
                    // Créer un fichier vide si la ressource n'existe pas
                    langFile.createNewFile();
                    plugin.getLogger().warning("Created empty language file: " + filename);
                }
            } catch (IOException e) {
                plugin.getLogger().warning("Could not create language file " + filename + ": " + e.getMessage());
            }
        }
    }

    public String getPrefix() {
        return ChatColor.translateAlternateColorCodes('&', config.getString("prefix", "&8[&6ItemShops&8]"));
    }

    public String getMessage(String path) {
        String message = languageConfig.getString("messages." + path);
        if (message == null) {
            message = "Message not found: " + path;
            plugin.getLogger().warning("Missing message in language file: " + path);
        }
        // The prefix is already colored; " &r" resets formatting before the message. For example
        // prefix "&8[&6ItemShops&8]" and message "&aDone" give "§8[§6ItemShops§8] §r§aDone".
        return ChatColor.translateAlternateColorCodes('&', getPrefix() + " &r" + message);
    }

    public String getMessage(String path, String placeholder, String value) {
        String message = getMessage(path);
        // Replaces every "%name%" after prefixing and coloring, e.g. placeholder "amount" with
        // value "5" turns "%amount%" into "5".
        return message.replace("%" + placeholder + "%", value);
    }

    /**
     * Same lookup and fallback as getMessage but without the prefix.
     */
    public String getRawMessage(String path) {
        String message = languageConfig.getString("messages." + path);
        if (message == null) {
            message = "Message not found: " + path;
            plugin.getLogger().warning("Missing message in language file: " + path);
        }
        return ChatColor.translateAlternateColorCodes('&', message);
    }
    
    public String getGuiText(String guiType, String path) {
        // Keys sit under gui.<guiType>.<path>, e.g. getGuiText("shop", "title") reads
        // gui.shop.title.
        String text = languageConfig.getString("gui." + guiType + "." + path);
        if (text == null) {
            text = "GUI text not found: " + guiType + "." + path;
            plugin.getLogger().warning("Missing GUI text in language file: " + guiType + "." + path);
        }
        return ChatColor.translateAlternateColorCodes('&', text);
    }
    
    public List<String> getGuiTextList(String guiType, String path) {
        List<String> textList = languageConfig.getStringList("gui." + guiType + "." + path);
        // A missing key and an empty list both land here; the one-line fallback from Arrays.asList
        // is fixed-size, so callers cannot add to it.
        if (textList.isEmpty()) {
            plugin.getLogger().warning("Missing GUI text list in language file: " + guiType + "." + path);
            return Arrays.asList("Text list not found: " + guiType + "." + path);
        }
        return textList.stream()
                .map(line -> ChatColor.translateAlternateColorCodes('&', line))
                .collect(Collectors.toList());
    }

    // Configuration getters
    public double getHologramHeight() {
        return config.getDouble("shop.hologram-height", 2.0);
    }

    public int getProtectionRadius() {
        // Settings are read from config on each call, so values change right after reloadConfig;
        // the fallback applies when the key is absent or not a number.
        return config.getInt("shop.protection-radius", 1);
    }
    
    public int getMaxShopsPerPlayer() {
        return config.getInt("shop.max-shops-per-player", 5);
    }

    public boolean isUpgradeSystemEnabled() {
        return config.getBoolean("shop.upgrade-system-enabled", false);
    }

    public int getUpgradeCostLevel2() {
        return config.getInt("shop.upgrade-cost-level2", 100);
    }

    public int getUpgradeCostLevel3() {
        return config.getInt("shop.upgrade-cost-level3", 500);
    }

    public String getUpgradeCurrency() {
        return config.getString("shop.upgrade-currency", "EMERALD");
    }

    public int getTrophySalesRequirement(String level) {
        // The level is lowercased, so "Gold" and "GOLD" both match; any other level returns 0.
        switch (level.toLowerCase()) {
            case "bronze" -> {
                return config.getInt("shop.trophy-requirements.bronze", 10);
            }
            case "silver" -> {
                return config.getInt("shop.trophy-requirements.silver", 50);
            }
            case "gold" -> {
                return config.getInt("shop.trophy-requirements.gold", 100);
            }
            default -> {
                return 0;
            }
        }
    }

    public int getTrophyXpReward(String level) {
        // Same level mapping as the sales requirement, with 0 for unknown levels.
        switch (level.toLowerCase()) {
            case "bronze" -> {
                return config.getInt("shop.trophy-rewards.bronze", 5);
            }
            case "silver" -> {
                return config.getInt("shop.trophy-rewards.silver", 10);
            }
            case "gold" -> {
                return config.getInt("shop.trophy-rewards.gold", 20);
            }
            default -> {
                return 0;
            }
        }
    }
    
    public boolean isXpRewardsEnabled() {
        return config.getBoolean("shop.xp-rewards-enabled", true);
    }
    
    public String getLanguage() {
        return language;
    }
    
    public void reloadConfig() {
        // Rereads config.yml from disk, dropping in-memory values that were never saved.
        plugin.reloadConfig();
        config = plugin.getConfig();
        
        // Ajouter les valeurs par défaut manquantes dans la configuration
        boolean needsSave = false;
        for (Map.Entry<String, Object> entry : defaultValues.entrySet()) {
            if (!config.contains(entry.getKey())) {
                config.set(entry.getKey(), entry.getValue());
                needsSave = true;
            }
        }
        
        // Sauvegarder toutes les valeurs ajoutées
        if (needsSave) {
            try {
                config.save(new File(plugin.getDataFolder(), "config.yml"));
                plugin.getLogger().info("Added missing configuration options with default values.");
            } catch (IOException e) {
                plugin.getLogger().warning("Could not save updated configuration: " + e.getMessage());
            }
        }
        
        // Recharger la langue, qui peut avoir changé
        language = config.getString("language", "en_US");
        loadLanguageConfig();
    }
}
