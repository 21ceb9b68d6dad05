package com.welrovan.listeners;

import com.welrovan.Main;
import com.welrovan.models.Shop;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Turns a left-click on a shop chest into a pending purchase, then takes the player's next chat
 * line as the quantity to buy.
 */
public class ChestInteractListener implements Listener {
    
    private final Main plugin;
    /**
     * Players whose next chat message is read as a quantity. It is filled by the interact handler
     * and emptied by the chat handler, which removes the entry on the first message whatever it
     * says.
     */
    private final Set<UUID> awaitingResponse = new HashSet<>();

    public ChestInteractListener(Main plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Vérifier si le joueur a cliqué sur un bloc
        if (event.getAction() != Action.LEFT_CLICK_BLOCK && event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        
        Block block = event.getClickedBlock();
        // Only plain CHEST blocks reach the shop lookup, so other containers are never treated as
        // shops here.
        if (block == null || block.getType() != Material.CHEST) {
            return;
        }
        
        Player player = event.getPlayer();
        
        // Vérifier si c'est un coffre de shop
        if (!plugin.getShopManager().isShop(block.getLocation())) {
            return;
        }
        
        // isShop has just returned true for this location, so the shop is expected to be present
        // here.
        Shop shop = plugin.getShopManager().getShop(block.getLocation());
        
        // Gérer les clics sur un coffre de shop
        if (shop.isOwner(player)) {
            // Le propriétaire
            if (!plugin.getTestModeManager().isInTestMode(player.getUniqueId())) {
                // Si le joueur n'est pas en mode test, laisser le shop s'ouvrir normalement
                return;
            }
            
            // En mode test, empêcher l'ouverture du coffre et permettre au propriétaire d'acheter
            event.setCancelled(true);
            
            // A right-click in test mode stays cancelled and does nothing else, so the owner can
            // neither open the chest nor start a purchase with it.
            if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
                // Vérifier s'il y a assez d'items dans le coffre
                Chest chest = (Chest) block.getState();
                // Stock is checked before the quantity is asked for, so an empty shop never leaves
                // a prompt open.
                if (!shop.hasEnoughItems(chest)) {
                    player.sendMessage(plugin.getConfigManager().getMessage("not-enough-items"));
                    return;
                }
                
                // Demander la quantité
                player.sendMessage(plugin.getConfigManager().getMessage("enter-quantity"));
                plugin.getShopManager().addPendingPurchase(player, block.getLocation());
                // The pending purchase and the awaiting flag are set together. The chat handler
                // then either processes the purchase or removes it.
                awaitingResponse.add(player.getUniqueId());
            }
        } else {
            // Autre joueur
            event.setCancelled(true);
            
            // Non-owners can never open the chest, because both click types are cancelled. Only a
            // left-click starts a purchase.
            if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
                // Vérifier s'il y a assez d'items dans le coffre
                Chest chest = (Chest) block.getState();
                if (!shop.hasEnoughItems(chest)) {
                    player.sendMessage(plugin.getConfigManager().getMessage("not-enough-items"));
                    return;
                }
                
                // Demander la quantité
                player.sendMessage(plugin.getConfigManager().getMessage("enter-quantity"));
                plugin.getShopManager().addPendingPurchase(player, block.getLocation());
                awaitingResponse.add(player.getUniqueId());
            }
        }
    }
    
    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        
        // Vérifier si le joueur attend une réponse pour un achat
        if (awaitingResponse.contains(player.getUniqueId())) {
            // Cancelled so the typed quantity is not shown in chat.
            event.setCancelled(true);
            // Removed before parsing, so a bad answer also ends the prompt and the player has to
            // click the chest again.
            awaitingResponse.remove(player.getUniqueId());
            
            String message = event.getMessage();
            
            try {
                // Only a whole integer string parses. "12" and "+12" are accepted, while "12 ",
                // "1.5", "abc" and values beyond int range go to the catch.
                int quantity = Integer.parseInt(message);
                
                // Zero and negative amounts are rejected, and the pending purchase is dropped with
                // them.
                if (quantity <= 0) {
                    player.sendMessage(plugin.getConfigManager().getMessage("invalid-number"));
                    plugin.getShopManager().removePendingPurchase(player);
                    return;
                }
                
                // Traiter l'achat
                plugin.getShopManager().processPurchase(player, quantity);
                
            } catch (NumberFormatException e) {
                player.sendMessage(plugin.getConfigManager().getMessage("invalid-number"));
                plugin.getShopManager().removePendingPurchase(player);
            }
        }
    }
}
