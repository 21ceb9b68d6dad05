package com.welrovan.listeners;

import com.welrovan.Main;
import com.welrovan.models.Shop;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Directional;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;

/**
 * Guards shop chests, their signs and the blocks within the configured radius of a chest against
 * breaking and placing.
 */
public class ShopProtectionListener implements Listener {
    
    private final Main plugin;
    private final BlockFace[] PROTECTED_FACES = {
            BlockFace.NORTH,
            BlockFace.EAST,
            BlockFace.SOUTH,
            BlockFace.WEST,
            BlockFace.UP
    };

    public ShopProtectionListener(Main plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        Player player = event.getPlayer();
        
        // Vérifier si le bloc est un coffre de shop
        if (block.getType() == Material.CHEST && plugin.getShopManager().isShop(block.getLocation())) {
            // Breaking a shop chest is handled here and returns, so the radius rules below never
            // apply to the chest itself. When allowed, the shop is removed and the break goes
            // ahead.
            Shop shop = plugin.getShopManager().getShop(block.getLocation());
            
            // Vérifier si le joueur est le propriétaire ou a la permission d'administrateur
            if (shop.isOwner(player) || player.hasPermission("itemshops.admin")) {
                // Supprimer le shop
                plugin.getShopManager().removeShop(block.getLocation());
                player.sendMessage(plugin.getConfigManager().getMessage("shop-removed"));
            } else {
                event.setCancelled(true);
                player.sendMessage(plugin.getConfigManager().getMessage("not-owner"));
            }
            return;
        }
        
        // Vérifier si le bloc est un panneau de shop
        for (Location shopLoc : plugin.getShopManager().getShops().keySet()) {
            // Scans every shop on each break that is not a shop chest. The match compares full
            // locations, world included.
            Shop shop = plugin.getShopManager().getShop(shopLoc);
            
            // An allowed sign break only clears the reference. The shop stays registered with no
            // sign, and the break is not cancelled.
            if (shop.getSign() != null && block.getLocation().equals(shop.getSign().getLocation())) {
                // Vérifier si le joueur est le propriétaire ou a la permission d'administrateur
                if (shop.isOwner(player) || player.hasPermission("itemshops.admin")) {
                    // Supprimer la référence au panneau mais garder le shop
                    shop.setSign(null);
                } else {
                    event.setCancelled(true);
                    player.sendMessage(plugin.getConfigManager().getMessage("not-owner"));
                }
                return;
            }
        }
        
        // Vérifier si le bloc est dans la zone de protection d'un shop
        if (plugin.getShopManager().isNearShop(block.getLocation(), plugin.getConfigManager().getProtectionRadius())) {
            // Protected unless some nearby shop grants an exception. One exception is enough, even
            // if another shop also covers this block.
            boolean isProtected = true;
            
            // Vérifier les exceptions (blocs sous le coffre ou juste derrière lui)
            for (Location shopLoc : plugin.getShopManager().getShops().keySet()) {
                // Location.distance throws for locations in different worlds, so other worlds are
                // skipped first.
                if (!shopLoc.getWorld().equals(block.getWorld())) {
                    continue;
                }
                
                // This is Euclidean distance between block coordinates. With radius 1, only the
                // chest's six face neighbours and the chest itself count, since diagonals are
                // about 1.41 away.
                if (shopLoc.distance(block.getLocation()) <= plugin.getConfigManager().getProtectionRadius()) {
                    // Les blocs sous le coffre ne sont pas protégés
                    if (block.getY() < shopLoc.getBlockY()) {
                        // Any block lower in Y than a nearby chest is exempt, not only the one
                        // straight below it.
                        isProtected = false;
                        break;
                    }
                    
                    // Le bloc derrière le coffre n'est pas protégé
                    Block chestBlock = shopLoc.getBlock();
                    // The back is the side opposite the facing. A chest facing NORTH leaves its
                    // south neighbour unprotected.
                    BlockFace chestFacing = getChestFacing(chestBlock);
                    BlockFace opposite = getOpposite(chestFacing);
                    
                    if (chestBlock.getRelative(opposite).getLocation().equals(block.getLocation())) {
                        isProtected = false;
                        break;
                    }
                }
            }
            
            // Admins bypass the protection, and only this check applies it.
            if (isProtected && !player.hasPermission("itemshops.admin")) {
                event.setCancelled(true);
                player.sendMessage(plugin.getConfigManager().getMessage("protected-area"));
            }
        }
    }
    
    /**
     * Falls back to NORTH when the block data is not Directional. The back is then treated as
     * SOUTH.
     */
    private BlockFace getChestFacing(Block chestBlock) {
        if (chestBlock.getBlockData() instanceof Directional) {
            return ((Directional) chestBlock.getBlockData()).getFacing();
        }
        return BlockFace.NORTH; // Valeur par défaut
    }
    
    /**
     * Maps the six axis faces. Any other face is returned unchanged.
     */
    private BlockFace getOpposite(BlockFace face) {
        switch (face) {
            case NORTH: return BlockFace.SOUTH;
            case SOUTH: return BlockFace.NORTH;
            case EAST: return BlockFace.WEST;
            case WEST: return BlockFace.EAST;
            case UP: return BlockFace.DOWN;
            case DOWN: return BlockFace.UP;
            default: return face;
        }
    }
    
    /**
     * Uses the same radius and exception rules as onBlockBreak, so a change to one should be made
     * in the other.
     */
    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        Block block = event.getBlock();
        Player player = event.getPlayer();
        
        // Vérifier si le bloc est dans la zone de protection d'un shop
        if (plugin.getShopManager().isNearShop(block.getLocation(), plugin.getConfigManager().getProtectionRadius())) {
            // Unlike onBlockBreak, there is no chest or sign check first. Only the radius rules
            // apply to placing.
            boolean isProtected = true;
            
            // Vérifier les exceptions (blocs sous le coffre ou juste derrière lui)
            for (Location shopLoc : plugin.getShopManager().getShops().keySet()) {
                if (!shopLoc.getWorld().equals(block.getWorld())) {
                    continue;
                }
                
                if (shopLoc.distance(block.getLocation()) <= plugin.getConfigManager().getProtectionRadius()) {
                    // Les blocs sous le coffre ne sont pas protégés
                    if (block.getY() < shopLoc.getBlockY()) {
                        isProtected = false;
                        break;
                    }
                    
                    // Le bloc derrière le coffre n'est pas protégé
                    Block chestBlock = shopLoc.getBlock();
                    BlockFace chestFacing = getChestFacing(chestBlock);
                    BlockFace opposite = getOpposite(chestFacing);
                    
                    if (chestBlock.getRelative(opposite).getLocation().equals(block.getLocation())) {
                        isProtected = false;
                        break;
                    }
                }
            }
            
            if (isProtected && !player.hasPermission("itemshops.admin")) {
                event.setCancelled(true);
                player.sendMessage(plugin.getConfigManager().getMessage("protected-area"));
            }
        }
    }
}
