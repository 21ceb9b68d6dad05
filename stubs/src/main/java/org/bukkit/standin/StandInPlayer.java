// Part of a plain stand-in for the Bukkit server API (see README); written for ItemShops, not Bukkit's code.
package org.bukkit.standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** A player, online or remembered from an earlier join; keeps every message received, in order. */
public class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID id;
    final boolean known;
    boolean online;
    boolean op;
    final Set<String> granted = new HashSet<>();
    Location location;
    Block target;
    private final StandInInventory inventory = new StandInInventory(36, "Inventory");
    private ItemStack cursor;
    private View view;
    private int level;
    private final List<String> messages = new ArrayList<>();

    StandInPlayer(StandInServer server, String name, boolean known) {
        this.server = server;
        this.name = name;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.known = known;
        this.location = new Location(server.getWorld(), 0.5, 64, 0.5);
    }

    /** The inventory view that a player has open: the top inventory over the player's own. */
    record View(Inventory getTopInventory, Inventory getBottomInventory, HumanEntity getPlayer, String getTitle)
            implements InventoryView {
    }

    public List<String> getMessages() {
        return messages;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean hasPlayedBefore() {
        return known;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        server.print("[" + name + "] " + ChatColor.stripColor(message));
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.hasPermission(this, permission);
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public void remove() {
    }

    @Override
    public String getCustomName() {
        return null;
    }

    @Override
    public void setCustomName(String customName) {
    }

    @Override
    public void setCustomNameVisible(boolean visible) {
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView openInventory(Inventory top) {
        // No InventoryOpenEvent is called here, so nothing can cancel the opening; Bukkit calls
        // one first.
        closeInventory();
        view = new View(top, inventory, this, top instanceof StandInInventory standIn ? standIn.getTitle() : "");
        return view;
    }

    @Override
    public InventoryView getOpenInventory() {
        // With nothing open, both top and bottom are the player's own inventory; Bukkit's default
        // view has the crafting grid on top.
        return view != null ? view : new View(inventory, inventory, this, "Inventory");
    }

    boolean hasOpenInventory() {
        return view != null;
    }

    @Override
    public void closeInventory() {
        View closing = view;
        if (closing != null) {
            server.callEvent(new InventoryCloseEvent(closing));
            if (view == closing) {
                view = null;
            }
        }
    }

    @Override
    public ItemStack getItemOnCursor() {
        return cursor == null ? new ItemStack(Material.AIR) : cursor;
    }

    @Override
    public void setItemOnCursor(ItemStack item) {
        cursor = item == null || item.getType() == Material.AIR || item.getAmount() <= 0 ? null : item;
    }

    @Override
    public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
        // The transparent set is ignored and no line of sight is traced, unlike Bukkit: a preset
        // target counts if its centre is within maxDistance, else the block at the player's
        // location comes back.
        if (target != null && target.getWorld() == getWorld()
                && target.getLocation().add(0.5, 0.5, 0.5).distance(location) <= maxDistance) {
            return target;
        }
        return getWorld().getBlockAt(location);
    }

    @Override
    public void giveExpLevels(int amount) {
        level += amount;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void playSound(Location soundLocation, Sound sound, float volume, float pitch) {
    }
}
