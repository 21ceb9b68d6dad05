// Part of a plain stand-in for the Bukkit server API (see README); written for ItemShops, not Bukkit's code.
package org.bukkit.standin;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** Slots of items; a double chest joins two chests' inventories. */
public class StandInInventory implements PlayerInventory {
    private final ItemStack[] items;
    private final StandInInventory second;
    private final String title;

    public StandInInventory(int size, String title) {
        this.items = new ItemStack[size];
        this.second = null;
        this.title = title;
    }

    StandInInventory(StandInInventory first, StandInInventory second, String title) {
        this.items = first.items;
        this.second = second;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getSize() {
        return items.length + (second == null ? 0 : second.getSize());
    }

    @Override
    public ItemStack getItem(int index) {
        return index < items.length ? items[index] : second.getItem(index - items.length);
    }

    @Override
    public void setItem(int index, ItemStack item) {
        ItemStack copy = item == null || item.getType() == Material.AIR || item.getAmount() <= 0 ? null : item.clone();
        if (index < items.length) {
            items[index] = copy;
        } else {
            second.setItem(index - items.length, copy);
        }
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int k = 0; k < stacks.length; k++) {
            int left = stacks[k].getAmount();
            int max = stacks[k].getMaxStackSize();
            for (int i = 0; i < getSize() && left > 0; i++) {
                ItemStack slot = getItem(i);
                if (slot != null && slot.isSimilar(stacks[k]) && slot.getAmount() < max) {
                    int moved = Math.min(left, max - slot.getAmount());
                    slot.setAmount(slot.getAmount() + moved);
                    left -= moved;
                }
            }
            for (int i = 0; i < getSize() && left > 0; i++) {
                if (getItem(i) == null) {
                    setItem(i, withAmount(stacks[k], Math.min(left, max)));
                    left -= getItem(i).getAmount();
                }
            }
            if (left > 0) {
                leftover.put(k, withAmount(stacks[k], left));
            }
        }
        return leftover;
    }

    @Override
    public HashMap<Integer, ItemStack> removeItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int k = 0; k < stacks.length; k++) {
            int left = stacks[k].getAmount();
            for (int i = 0; i < getSize() && left > 0; i++) {
                ItemStack slot = getItem(i);
                if (slot != null && slot.isSimilar(stacks[k])) {
                    int taken = Math.min(left, slot.getAmount());
                    slot.setAmount(slot.getAmount() - taken);
                    left -= taken;
                    if (slot.getAmount() == 0) {
                        setItem(i, null);
                    }
                }
            }
            if (left > 0) {
                leftover.put(k, withAmount(stacks[k], left));
            }
        }
        return leftover;
    }

    private static ItemStack withAmount(ItemStack item, int amount) {
        ItemStack copy = item.clone();
        copy.setAmount(amount);
        return copy;
    }

    @Override
    public boolean containsAtLeast(ItemStack item, int amount) {
        int count = 0;
        for (ItemStack slot : getContents()) {
            if (slot != null && slot.isSimilar(item)) {
                count += slot.getAmount();
            }
        }
        return count >= amount;
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[getSize()];
        for (int i = 0; i < contents.length; i++) {
            contents[i] = getItem(i);
        }
        return contents;
    }

    @Override
    public void clear() {
        for (int i = 0; i < getSize(); i++) {
            setItem(i, null);
        }
    }
}
