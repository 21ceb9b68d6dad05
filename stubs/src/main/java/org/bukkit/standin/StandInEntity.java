// Part of a plain stand-in for the Bukkit server API (see README); written for ItemShops, not Bukkit's code.
package org.bukkit.standin;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** An entity listed by its world until removed: an armor stand or a dropped item. */
public abstract class StandInEntity implements Entity {
    private final StandInWorld world;
    private final Location location;
    private String customName;
    boolean customNameVisible;

    StandInEntity(StandInWorld world, Location location) {
        this.world = world;
        this.location = location.clone();
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public void remove() {
        world.entities.remove(this);
    }

    @Override
    public String getCustomName() {
        return customName;
    }

    @Override
    public void setCustomName(String name) {
        customName = name;
    }

    @Override
    public void setCustomNameVisible(boolean visible) {
        customNameVisible = visible;
    }

    static class Stand extends StandInEntity implements ArmorStand {
        boolean visible = true;
        /**
         * Only recorded and shown by toString; the location never changes, while in Bukkit an
         * armor stand with gravity falls.
         */
        boolean gravity = true;

        Stand(StandInWorld world, Location location) {
            super(world, location);
        }

        @Override
        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        @Override
        public void setGravity(boolean gravity) {
            this.gravity = gravity;
        }

        @Override
        public String toString() {
            return "ARMOR_STAND" + (visible ? "" : " invisible") + (gravity ? "" : " no-gravity")
                    + (customNameVisible ? " \"" + getCustomName() + "\"" : "");
        }
    }

    static class Dropped extends StandInEntity implements Item {
        private final ItemStack item;

        Dropped(StandInWorld world, Location location, ItemStack item) {
            super(world, location);
            this.item = item;
        }

        @Override
        public String toString() {
            return "ITEM " + item;
        }
    }
}
