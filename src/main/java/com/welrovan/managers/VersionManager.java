package com.welrovan.managers;

import org.bukkit.Material;

/**
 * VersionManager - Picks materials that may not exist on every supported version (1.16 to 1.21)
 */
public class VersionManager {

    /**
     * Stained glass pane of the given colour (e.g. "BLACK"), or a plain glass pane if it does not exist
     * @param color The colour name
     * @return The matching material
     */
    public static Material getColoredGlassPane(String color) {
        Material material = Material.getMaterial(color.toUpperCase() + "_STAINED_GLASS_PANE");
        return material != null ? material : Material.GLASS_PANE;
    }

    /**
     * Helmet of the given type (e.g. "IRON"), or a leather helmet if it does not exist
     * (COPPER_HELMET only exists from 1.21.9)
     * @param type The helmet type
     * @return The matching material
     */
    public static Material getHelmet(String type) {
        Material material = Material.getMaterial(type.toUpperCase() + "_HELMET");
        return material != null ? material : Material.LEATHER_HELMET;
    }
}
