// Part of a plain stand-in for the Bukkit server API (see README); written for ItemShops, not Bukkit's code.
package org.bukkit.standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.block.Sign;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.Directional;
import org.bukkit.inventory.Inventory;

/** A block of the world; a chest keeps its inventory and a sign its lines; both have a facing. */
public class StandInBlock implements Block {
    private final StandInWorld world;
    private final int x;
    private final int y;
    private final int z;
    private Material type = Material.AIR;
    BlockFace facing = BlockFace.NORTH;
    String[] lines = {"", "", "", ""};
    private StandInInventory inventory;

    StandInBlock(StandInWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Material getType() {
        return type;
    }

    @Override
    public void setType(Material newType) {
        type = newType;
        inventory = newType == Material.CHEST ? new StandInInventory(27, "Chest") : null;
        lines = new String[] {"", "", "", ""};
    }

    private boolean isDirectional() {
        return type == Material.CHEST || type.name().endsWith("WALL_SIGN");
    }

    @Override
    public BlockData getBlockData() {
        return isDirectional() ? new Facing(facing) : new BlockData() { };
    }

    @Override
    public void setBlockData(BlockData data) {
        // Only the facing is taken; Bukkit's setBlockData also sets the block to the data's
        // material.
        if (data instanceof Directional directional) {
            facing = directional.getFacing();
        }
    }

    @Override
    public Block getRelative(BlockFace face) {
        return world.getBlockAt(x + face.getModX(), y + face.getModY(), z + face.getModZ());
    }

    @Override
    public BlockState getState() {
        if (type == Material.CHEST) {
            return new ChestState(this);
        }
        return type.name().endsWith("_SIGN") ? new SignState(this) : new State(this);
    }

    /** The chest's inventory, joined with the one of a chest beside it. */
    Inventory chestInventory() {
        for (BlockFace face : new BlockFace[] {BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST}) {
            StandInBlock other = (StandInBlock) getRelative(face);
            // Any chest beside it, tried north first, makes a large chest; in Bukkit only block
            // data marking a left or right half does.
            if (other.type == Material.CHEST) {
                return new StandInInventory(inventory, other.inventory, "Large Chest");
            }
        }
        return inventory;
    }

    @Override
    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public int getY() {
        return y;
    }

    static class Facing implements Directional {
        private BlockFace facing;

        Facing(BlockFace facing) {
            this.facing = facing;
        }

        @Override
        public BlockFace getFacing() {
            return facing;
        }

        @Override
        public void setFacing(BlockFace facing) {
            this.facing = facing;
        }
    }

    static class State implements BlockState {
        final StandInBlock block;

        State(StandInBlock block) {
            this.block = block;
        }

        @Override
        public Location getLocation() {
            return block.getLocation();
        }

        @Override
        public boolean update() {
            return true;
        }
    }

    static class ChestState extends State implements Chest {
        ChestState(StandInBlock block) {
            super(block);
        }

        @Override
        public Inventory getInventory() {
            return block.chestInventory();
        }
    }

    static class SignState extends State implements Sign {
        SignState(StandInBlock block) {
            super(block);
        }

        @Override
        public String[] getLines() {
            return block.lines.clone();
        }

        @Override
        public String getLine(int index) {
            return block.lines[index];
        }

        @Override
        public void setLine(int index, String line) {
            // Writes straight into the block; in Bukkit a sign state is a snapshot whose lines
            // reach the world only on update().
            block.lines[index] = line;
        }
    }
}
