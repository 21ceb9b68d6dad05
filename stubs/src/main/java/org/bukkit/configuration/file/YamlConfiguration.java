// Part of a plain stand-in for the Bukkit server API (see README); written for ItemShops, not Bukkit's code.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return map.isEmpty() ? "" : new Yaml(options).dump(toPlainMap());
    }

    public void loadFromString(String contents) {
        map.clear();
        Object root = new Yaml().load(contents);
        // Any other root leaves the configuration empty without an error; Bukkit's loadFromString
        // throws InvalidConfigurationException for it.
        if (root instanceof Map<?, ?> values) {
            values.forEach((key, value) -> set(String.valueOf(key), revive(value)));
        }
    }

    /** Maps marked as ItemStacks come back as ItemStacks, at any depth. */
    @SuppressWarnings("unchecked")
    private static Object revive(Object value) {
        if (value instanceof Map<?, ?> values) {
            if ("org.bukkit.inventory.ItemStack".equals(values.get("=="))) {
                return ItemStack.deserialize((Map<String, Object>) value);
            }
            ((Map<Object, Object>) values).replaceAll((key, child) -> revive(child));
        }
        return value;
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (file.exists()) {
                config.loadFromString(Files.readString(file.toPath()));
            }
        } catch (IOException | RuntimeException e) {
            Logger.getLogger("Minecraft").severe("Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try (Reader in = reader) {
            java.io.StringWriter text = new java.io.StringWriter();
            in.transferTo(text);
            config.loadFromString(text.toString());
        } catch (IOException e) {
            Logger.getLogger("Minecraft").severe("Cannot load configuration: " + e.getMessage());
        }
        return config;
    }
}
