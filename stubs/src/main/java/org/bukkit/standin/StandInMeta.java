// Part of a plain stand-in for the Bukkit server API (see README); written for ItemShops, not Bukkit's code.
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/** The meta of an item: display name and lore; a player head also has its owner. */
public class StandInMeta implements ItemMeta {
    private String displayName;
    private List<String> lore;

    public static StandInMeta of(Material type) {
        // Only player heads get their own meta; a leather helmet gets plain meta here, so a cast
        // to LeatherArmorMeta fails, whereas Bukkit gives it a LeatherArmorMeta.
        return type == Material.PLAYER_HEAD ? new Skull() : new StandInMeta();
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    @Override
    public void setDisplayName(String name) {
        displayName = name;
    }

    @Override
    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> newLore) {
        lore = newLore == null ? null : new ArrayList<>(newLore);
    }

    @Override
    public StandInMeta clone() {
        try {
            StandInMeta copy = (StandInMeta) super.clone();
            copy.setLore(lore);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof StandInMeta other && other.getClass() == getClass()
                && Objects.equals(displayName, other.displayName) && Objects.equals(getLore(), other.getLore())
                && Objects.equals(owner(), other.owner());
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore);
    }

    UUID owner() {
        return null;
    }

    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        if (displayName != null) {
            map.put("display-name", displayName);
        }
        if (lore != null) {
            map.put("lore", getLore());
        }
        if (owner() != null) {
            map.put("skull-owner", owner().toString());
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    public static StandInMeta deserialize(Material type, Map<String, Object> map) {
        StandInMeta meta = of(type);
        meta.setDisplayName((String) map.get("display-name"));
        meta.setLore((List<String>) map.get("lore"));
        if (meta instanceof Skull skull && map.get("skull-owner") != null) {
            skull.setOwningPlayer(Bukkit.getOfflinePlayer(UUID.fromString((String) map.get("skull-owner"))));
        }
        return meta;
    }

    @Override
    public String toString() {
        return (displayName == null ? "" : "\"" + displayName + "\"") + (hasLore() ? " " + lore : "");
    }

    static class Skull extends StandInMeta implements SkullMeta {
        private OfflinePlayer owningPlayer;

        @Override
        public boolean setOwningPlayer(OfflinePlayer owner) {
            owningPlayer = owner;
            return true;
        }

        @Override
        UUID owner() {
            return owningPlayer == null ? null : owningPlayer.getUniqueId();
        }
    }
}
