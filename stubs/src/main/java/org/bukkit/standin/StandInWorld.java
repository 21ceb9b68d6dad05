// Part of a plain stand-in for the Bukkit server API (see README); written for ItemShops, not Bukkit's code.
package org.bukkit.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/** Blocks by coordinates (air where nothing was set) and the entities spawned or dropped. */
public class StandInWorld implements World {
    private final String name;
    private final Map<String, StandInBlock> blocks = new HashMap<>();
    final List<Entity> entities = new ArrayList<>();

    public StandInWorld(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + "," + y + "," + z, key -> new StandInBlock(this, x, y, z));
    }

    @Override
    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    @Override
    public <T extends Entity> T spawn(Location location, Class<T> type) {
        // Only armor stands can be spawned in this stub, and any other class throws
        // IllegalArgumentException, unlike Bukkit's World.spawn, which accepts any spawnable
        // entity class.
        if (type != ArmorStand.class) {
            throw new IllegalArgumentException("The stand-in spawns armor stands only");
        }
        StandInEntity entity = new StandInEntity.Stand(this, location);
        entities.add(entity);
        return type.cast(entity);
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        StandInEntity.Dropped entity = new StandInEntity.Dropped(this, location, item.clone());
        entities.add(entity);
        return entity;
    }

    @Override
    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }
}
