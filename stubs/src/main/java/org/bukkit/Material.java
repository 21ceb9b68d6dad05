// Part of a plain stand-in for the Bukkit server API (see README); written for ItemShops, not Bukkit's code.
package org.bukkit;

public enum Material {
    AIR, STONE, CHEST, OAK_WALL_SIGN, DIAMOND, EMERALD, GOLD_INGOT, PAPER, BARRIER, BOOK, ARROW,
    CLOCK, BELL, NETHER_STAR, ARMOR_STAND, PLAYER_HEAD, GLASS_PANE, BLACK_STAINED_GLASS_PANE,
    YELLOW_STAINED_GLASS_PANE, LIME_STAINED_GLASS_PANE, LEATHER_HELMET, GOLDEN_HELMET, IRON_HELMET, DIAMOND_HELMET;

    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) {
                return material;
            }
        }
        return null;
    }

    public int getMaxStackSize() {
        if (name().endsWith("_HELMET")) {
            return 1;
        }
        return name().endsWith("_SIGN") ? 16 : 64;
    }
}
