package com.welrovan.managers;

import com.welrovan.Main;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Loads one language file by full path. Messages use {name} placeholders, and coloured single
 * messages are cached.
 */
public class LanguageManager {
    
    private final Main plugin;
    private FileConfiguration langConfig;
    private String language;
    private final Map<String, String> cachedMessages = new HashMap<>();
    
    public LanguageManager(Main plugin) {
        this.plugin = plugin;
        // Reads the language straight from the plugin config, separately from ConfigManager.
        this.language = plugin.getConfig().getString("language", "en_US");
        loadLanguage();
    }
    
    public void loadLanguage() {
        File langFile = new File(plugin.getDataFolder() + "/language", language + ".yml");
        
        if (!langFile.getParentFile().exists()) {
            langFile.getParentFile().mkdirs();
        }
        
        if (!langFile.exists()) {
            try {
                // saveResource throws IllegalArgumentException when the jar has no such resource.
                // That triggers the en_US fallback, which also switches the language field.
                plugin.saveResource("language/" + language + ".yml", false);
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Language file " + language + ".yml not found, using en_US.yml instead.");
                language = "en_US";
                try {
                    plugin.saveResource("language/en_US.yml", false);
                } catch (IllegalArgumentException ex) {
                    plugin.getLogger().severe("Default language file en_US.yml not found!");
                    // Returns before langConfig is assigned, so it keeps its previous value (null
                    // on a first load) and the cache is not cleared.
                    return;
                }
                langFile = new File(plugin.getDataFolder() + "/language", "en_US.yml");
            }
        }
        
        langConfig = YamlConfiguration.loadConfiguration(langFile);
        
        // Vérifier si le fichier de langue contient toutes les clés nécessaires
        InputStream defaultLangStream = plugin.getResource("language/" + language + ".yml");
        // After a fallback, language is en_US, so the merge source matches the file that was
        // loaded.
        if (defaultLangStream != null) {
            YamlConfiguration defaultLang = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(defaultLangStream, StandardCharsets.UTF_8));
            
            boolean needsUpdate = false;
            // getKeys(true) walks every nested key, so whole missing sections are copied in. Keys
            // already in the file keep their values.
            for (String key : defaultLang.getKeys(true)) {
                if (!langConfig.contains(key)) {
                    langConfig.set(key, defaultLang.get(key));
                    needsUpdate = true;
                }
            }
            
            if (needsUpdate) {
                try {
                    langConfig.save(langFile);
                    plugin.getLogger().info("Updated language file " + language + ".yml with new translations.");
                } catch (IOException e) {
                    plugin.getLogger().severe("Could not save updated language file: " + e.getMessage());
                }
            }
        }
        
        // Vider le cache des messages
        cachedMessages.clear();
    }
    
    /**
     * The cache holds coloured text before placeholders are applied. Missing paths are not cached,
     * so the warning is logged on every call.
     */
    public String getMessage(String path) {
        // Vérifier si le message est en cache
        if (cachedMessages.containsKey(path)) {
            return cachedMessages.get(path);
        }
        
        String message = langConfig.getString(path);
        if (message == null) {
            plugin.getLogger().warning("Missing translation for: " + path);
            return ChatColor.RED + "Missing translation: " + path;
        }
        
        // Traiter les couleurs
        message = ChatColor.translateAlternateColorCodes('&', message);
        
        // Mettre en cache
        cachedMessages.put(path, message);
        
        return message;
    }
    
    public String getMessageWithPlaceholder(String path, String placeholder, String value) {
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put(placeholder, value);
        return getMessage(path, placeholders);
    }
    
    public String getMessage(String path, Map<String, String> placeholders) {
        String message = getMessage(path);
        
        // Remplacer les placeholders
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            // Placeholders are replaced after colouring, so '&' inside a value stays literal. For
            // example, "Sold {amount}" with amount=3 gives "Sold 3".
            message = message.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        
        return message;
    }
    
    /**
     * Lists are not cached, so each call reads and colours them again.
     */
    public List<String> getMessageList(String path) {
        List<String> rawList = langConfig.getStringList(path);
        List<String> translatedList = new ArrayList<>();
        
        if (rawList.isEmpty()) {
            plugin.getLogger().warning("Missing translation list for: " + path);
            translatedList.add(ChatColor.RED + "Missing translation list: " + path);
            return translatedList;
        }
        
        for (String line : rawList) {
            translatedList.add(ChatColor.translateAlternateColorCodes('&', line));
        }
        
        return translatedList;
    }
    
    public List<String> getMessageList(String path, Map<String, String> placeholders) {
        List<String> translatedList = getMessageList(path);
        List<String> resultList = new ArrayList<>();
        
        for (String line : translatedList) {
            String processedLine = line;
            
            for (Map.Entry<String, String> entry : placeholders.entrySet()) {
                processedLine = processedLine.replace("{" + entry.getKey() + "}", entry.getValue());
            }
            
            resultList.add(processedLine);
        }
        
        return resultList;
    }
    
    /**
     * Récupère un message de la configuration de langue et remplace un placeholder par une valeur
     *
     * @param path Chemin du message dans le fichier de langue
     * @param placeholder Nom du placeholder à remplacer
     * @param value Valeur à insérer à la place du placeholder
     * @return Message avec le placeholder remplacé
     */
    public String getMessage(String path, String placeholder, String value) {
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put(placeholder, value);
        return getMessage(path, placeholders);
    }
    
    /**
     * Récupère une liste de messages de la configuration de langue et remplace un placeholder par une valeur
     *
     * @param path Chemin de la liste de messages dans le fichier de langue
     * @param placeholder Nom du placeholder à remplacer
     * @param value Valeur à insérer à la place du placeholder
     * @return Liste de messages avec le placeholder remplacé
     */
    public List<String> getMessageList(String path, String placeholder, String value) {
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put(placeholder, value);
        return getMessageList(path, placeholders);
    }
    
    /**
     * The new language is not written to the config, so reload() goes back to the configured one.
     */
    public void setLanguage(String newLanguage) {
        this.language = newLanguage;
        loadLanguage();
    }
    
    public String getLanguage() {
        return language;
    }
    
    public void reload() {
        language = plugin.getConfig().getString("language", "en_US");
        loadLanguage();
    }

    @NotNull
    public String getGuiText(String guiType, String path, Map<String, String> placeholders) {
        // GUI paths have no "gui." prefix here, unlike ConfigManager.getGuiText.
        String message = langConfig.getString(guiType + "." + path);
        if (message == null) {
            plugin.getLogger().warning("Missing GUI text for: " + guiType + "." + path);
            return ChatColor.RED + "Missing translation: " + guiType + "." + path;
        }
        
        // Traiter les couleurs
        message = ChatColor.translateAlternateColorCodes('&', message);
        
        // Remplacer les placeholders
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            message = message.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        
        return message;
    }
    
    /**
     * In this code, the method always returns a list, with a single red line when the path is
     * missing.
     */
    @Nullable
    public List<String> getGuiTextList(String guiType, String path, Map<String, String> placeholders) {
        List<String> rawList = langConfig.getStringList(guiType + "." + path);
        List<String> translatedList = new ArrayList<>();
        
        // An empty list in the file is treated the same as a missing one.
        if (rawList.isEmpty()) {
            plugin.getLogger().warning("Missing GUI text list for: " + guiType + "." + path);
            translatedList.add(ChatColor.RED + "Missing translation list: " + guiType + "." + path);
            return translatedList;
        }
        
        for (String line : rawList) {
            String processedLine = ChatColor.translateAlternateColorCodes('&', line);
            
            for (Map.Entry<String, String> entry : placeholders.entrySet()) {
                processedLine = processedLine.replace("{" + entry.getKey() + "}", entry.getValue());
            }
            
            translatedList.add(processedLine);
        }
        
        return translatedList;
    }
    
    /**
     * Version simplifiée de la méthode getGuiTextList sans placeholders
     *
     * @param key Clé principale pour la section de GUI
     * @param section Section spécifique dans le fichier langue
     * @return Liste de textes sans remplacer de placeholders
     */
    public List<String> getGuiTextList(String key, String section) {
        // An empty map means no replacement is done.
        return getGuiTextList(key, section, new HashMap<>());
    }
    
    /**
     * Version simplifiée de la méthode getGuiText avec un seul placeholder à remplacer
     *
     * @param key Clé principale pour la section de GUI
     * @param section Section spécifique dans le fichier langue
     * @param placeholder Placeholder à remplacer
     * @param value Valeur à insérer à la place du placeholder
     * @return Texte avec le placeholder remplacé
     */
    public String getGuiText(String key, String section, String placeholder, String value) {
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put(placeholder, value);
        return getGuiText(key, section, placeholders);
    }
    
    /**
     * Version simplifiée de la méthode getGuiTextList avec un seul placeholder à remplacer
     *
     * @param key Clé principale pour la section de GUI
     * @param section Section spécifique dans le fichier langue
     * @param placeholder Placeholder à remplacer
     * @param value Valeur à insérer à la place du placeholder
     * @return Liste de textes avec le placeholder remplacé
     */
    public List<String> getGuiTextList(String key, String section, String placeholder, String value) {
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put(placeholder, value);
        return getGuiTextList(key, section, placeholders);
    }
}
