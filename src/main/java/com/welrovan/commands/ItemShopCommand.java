/*
 * Handles the itemshop command and its tab completion for players only, dispatching on the
 * lowercased first argument to create, remove, help, admin, settings, shops, stats or leaderboard,
 * and falling back to help for a missing or unknown one. Each branch checks a permission first;
 * the chest-based branches then look at the block the player targets within five blocks, require a
 * chest and query ShopManager about a shop at that location before opening a GUI or removing the
 * shop. Admin actions toggle test mode, reload the plugin, reset a player's trophies or set a
 * custom shop limit after resolving a name to a UUID. Every path returns true.
 */
package com.welrovan.commands;

import com.welrovan.Main;
import com.welrovan.gui.LeaderboardGUI;
import com.welrovan.gui.ShopCreationGUI;
import com.welrovan.gui.ShopSettingsGUI;
import com.welrovan.gui.ShopsListGUI;
import com.welrovan.gui.StatisticsGUI;
import com.welrovan.models.Shop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Bukkit uses the executor for tab completion when it also implements TabCompleter and no separate
 * completer is set, so registering it with setExecutor covers both.
 */
public class ItemShopCommand implements CommandExecutor, TabCompleter {
    
    /**
     * Managers are fetched from the plugin on every use rather than cached here.
     */
    private final Main plugin;
    
    public ItemShopCommand(Main plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Ensure the sender is a player
        if (!(sender instanceof Player)) {
            // Console and command block senders get only the player-only message.
            sender.sendMessage(plugin.getConfigManager().getMessage("player-only"));
            // Returning true on every path stops Bukkit from printing the command's usage text.
            return true;
        }
        
        Player player = (Player) sender;
        
        // No subcommand given
        if (args.length == 0) {
            // Send help message
            sendHelp(player);
            return true;
        }
        
        // Lowercased once so "CREATE" matches; admin actions compare with equalsIgnoreCase
        // instead.
        String subCommand = args[0].toLowerCase();
        
        if (subCommand.equals("create")) {
            // Check permission
            if (!player.hasPermission("itemshops.create")) {
                player.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
                return true;
            }
            
            // Check if player has reached shop limit
            if (plugin.getShopManager().hasReachedShopLimit(player.getUniqueId()) && 
                !player.hasPermission("itemshops.bypass.limit")) {
                // Only reached when the limit is hit and the bypass permission is missing; a limit
                // of 3 turns "%limit%" into "3" in the message.
                int limit = plugin.getShopManager().getShopLimit(player.getUniqueId());
                player.sendMessage(plugin.getConfigManager().getMessage("max-shops-reached")
                    .replace("%limit%", String.valueOf(limit)));
                return true;
            }
            
            // Check if player is looking at a chest
            Block targetBlock = player.getTargetBlock(null, 5);
            // Only plain chests pass; trapped chests and other containers are rejected.
            if (targetBlock.getType() != Material.CHEST) {
                player.sendMessage(plugin.getConfigManager().getMessage("not-a-chest"));
                return true;
            }
            
            // Check if it's a double chest
            Chest chest = (Chest) targetBlock.getState();
            // A single chest has 27 slots and a double chest inventory 54, so a size above 27
            // means the target is half of a double chest.
            if (chest.getInventory().getSize() > 27) {
                player.sendMessage(plugin.getConfigManager().getMessage("no-double-chest"));
                return true;
            }
            
            // Check if a shop already exists at this location
            if (plugin.getShopManager().isShop(targetBlock.getLocation())) {
                player.sendMessage(plugin.getConfigManager().getMessage("shop-already-exists"));
                return true;
            }
            
            // Open the shop creation GUI
            ShopCreationGUI creationGUI = new ShopCreationGUI(plugin, player, targetBlock.getLocation());
            creationGUI.open();
            return true;
        }
        
        if (subCommand.equals("remove")) {
            // Check permission
            if (!player.hasPermission("itemshops.remove")) {
                player.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
                return true;
            }
            
            // Check if player is looking at a chest
            Block targetBlock = player.getTargetBlock(null, 5);
            if (targetBlock.getType() != Material.CHEST) {
                player.sendMessage(plugin.getConfigManager().getMessage("not-a-chest"));
                return true;
            }
            
            // Check if a shop exists at this location
            if (!plugin.getShopManager().isShop(targetBlock.getLocation())) {
                player.sendMessage(plugin.getConfigManager().getMessage("shop-doesnt-exist"));
                return true;
            }
            
            // Check if player is the owner or has admin permission
            if (!plugin.getShopManager().getShop(targetBlock.getLocation()).isOwner(player) && 
                !player.hasPermission("itemshops.admin")) {
                player.sendMessage(plugin.getConfigManager().getMessage("not-owner"));
                return true;
            }
            
            // Remove the shop
            if (plugin.getShopManager().removeShop(targetBlock.getLocation())) {
                player.sendMessage(plugin.getConfigManager().getMessage("shop-removed"));
            } else {
                player.sendMessage(plugin.getConfigManager().getMessage("shop-remove-failed"));
            }
            return true;
        }
        
        if (subCommand.equals("help")) {
            sendHelp(player);
            return true;
        }
        
        if (subCommand.equals("admin")) {
            // Check permission
            if (!player.hasPermission("itemshops.admin")) {
                player.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
                return true;
            }
            
            if (args.length < 2) {
                player.sendMessage("§cUsage: /itemshop admin test");
                return true;
            }
            
            // A second argument matching none of these actions, or resetstats/setlimit with the
            // wrong argument count, gets no reply.
            if (args[1].equalsIgnoreCase("test")) {
                // Toggle test mode
                plugin.getTestModeManager().toggleTestMode(player.getUniqueId());
                
                // The message reflects the state read back after toggling, so it shows whichever
                // mode is now active.
                if (plugin.getTestModeManager().isInTestMode(player.getUniqueId())) {
                    player.sendMessage("§aTest mode enabled. You can now test your own shops.");
                } else {
                    player.sendMessage("§cTest mode disabled. You can no longer test your own shops.");
                }
            } else if (args[1].equalsIgnoreCase("reload")) {
                plugin.reload();
                // Fetched after reload, so the reply uses the freshly loaded messages.
                player.sendMessage(plugin.getConfigManager().getMessage("config-reloaded"));
            } else if (args[1].equalsIgnoreCase("resetstats") && args.length == 3) {
                // Check permission
                if (!player.hasPermission("itemshops.admin")) {
                    player.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
                    return true;
                }
                
                // Expects exactly three arguments, for example "/itemshop admin resetstats Alex".
                String targetName = args[2];
                // Online players are tried first; offline lookup is only the fallback.
                Player target = Bukkit.getPlayer(targetName);
                UUID targetUUID = null;
                
                // Try to find the player
                if (target != null) {
                    targetUUID = target.getUniqueId();
                } else {
                    // Try to find offline player
                    OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(targetName);
                    // A name that has never joined this server leaves targetUUID null and produces
                    // the not-found reply.
                    if (offlinePlayer.hasPlayedBefore()) {
                        targetUUID = offlinePlayer.getUniqueId();
                    }
                }
                
                if (targetUUID != null) {
                    plugin.getStatisticsManager().resetPlayerTrophies(targetUUID);
                    player.sendMessage("§aStatistics and trophies for " + targetName + " have been reset.");
                } else {
                    player.sendMessage("§cPlayer not found: " + targetName);
                }
            } else if (args[1].equalsIgnoreCase("setlimit") && args.length == 4) {
                // Check permission
                if (!player.hasPermission("itemshops.admin")) {
                    player.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
                    return true;
                }
                
                // Expects exactly four arguments, for example "/itemshop admin setlimit Alex 5".
                String targetName = args[2];
                Player target = Bukkit.getPlayer(targetName);
                UUID targetUUID = null;
                
                // Try to find the player
                if (target != null) {
                    targetUUID = target.getUniqueId();
                } else {
                    // Try to find offline player
                    OfflinePlayer offlinePlayer = Bukkit.getOfflinePlayer(targetName);
                    if (offlinePlayer.hasPlayedBefore()) {
                        targetUUID = offlinePlayer.getUniqueId();
                    }
                }
                
                if (targetUUID != null) {
                    try {
                        // The player is resolved before the number is parsed, so an unknown name
                        // is reported even when the limit is also invalid; text such as "abc" or a
                        // value beyond int range throws and is caught below.
                        int limit = Integer.parseInt(args[3]);
                        plugin.getShopManager().setCustomShopLimit(targetUUID, limit);
                        // The value goes to setCustomShopLimit unchanged; 0 or -1 only changes
                        // which reply is sent.
                        if (limit <= 0) {
                            player.sendMessage("§aLimite de boutiques pour " + targetName + " réinitialisée à la valeur par défaut.");
                        } else {
                            player.sendMessage("§aLimite de boutiques pour " + targetName + " définie à " + limit + ".");
                        }
                    } catch (NumberFormatException e) {
                        player.sendMessage("§cLa limite doit être un nombre entier.");
                    }
                } else {
                    player.sendMessage("§cJoueur non trouvé: " + targetName);
                }
            }
            return true;
        }
        
        if (subCommand.equals("settings")) {
            // Check permission
            if (!player.hasPermission("itemshops.settings")) {
                player.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
                return true;
            }
            
            // Check if player is looking at a chest
            Block targetBlock = player.getTargetBlock(null, 5);
            if (targetBlock.getType() != Material.CHEST) {
                player.sendMessage(plugin.getConfigManager().getMessage("not-a-chest"));
                return true;
            }
            
            // Check if a shop exists at this location
            if (!plugin.getShopManager().isShop(targetBlock.getLocation())) {
                player.sendMessage(plugin.getConfigManager().getMessage("shop-doesnt-exist"));
                return true;
            }
            
            // Get the shop
            Shop shop = plugin.getShopManager().getShop(targetBlock.getLocation());
            
            // Check if player is the owner or has admin permission
            if (!shop.isOwner(player) && !player.hasPermission("itemshops.admin")) {
                player.sendMessage(plugin.getConfigManager().getMessage("not-owner"));
                return true;
            }
            
            // Create settings GUI
            ShopSettingsGUI settingsGUI = new ShopSettingsGUI(plugin, player, shop);
            settingsGUI.open();
            return true;
        }
        
        if (subCommand.equals("shops")) {
            // Check permission
            if (!player.hasPermission("itemshops.use")) {
                player.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
                return true;
            }
            
            // Open the shops list GUI
            ShopsListGUI shopsListGUI = new ShopsListGUI(plugin, player);
            shopsListGUI.open();
            return true;
        }
        
        if (subCommand.equals("stats")) {
            // Check permission
            if (!player.hasPermission("itemshops.use")) {
                player.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
                return true;
            }
            
            // Open the statistics GUI
            StatisticsGUI statsGUI = new StatisticsGUI(plugin, player, true);
            statsGUI.open();
            return true;
        }
        
        if (subCommand.equals("leaderboard")) {
            // Check permission
            if (!player.hasPermission("itemshops.use")) {
                player.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
                return true;
            }
            
            // Open the leaderboard GUI
            LeaderboardGUI leaderboardGUI = new LeaderboardGUI(plugin, player);
            leaderboardGUI.open();
            return true;
        }
        
        // If we get here, the command was not recognized
        sendHelp(player);
        return true;
    }
    
    /**
     * Help lines come from LanguageManager while other replies use ConfigManager messages; only
     * the resetstats line depends on permission.
     */
    private void sendHelp(Player player) {
        // Utiliser le gestionnaire de langues pour obtenir les messages d'aide
        player.sendMessage(plugin.getLanguageManager().getMessage("help.title"));
        player.sendMessage(plugin.getLanguageManager().getMessage("help.create"));
        player.sendMessage(plugin.getLanguageManager().getMessage("help.remove"));
        player.sendMessage(plugin.getLanguageManager().getMessage("help.help"));
        player.sendMessage(plugin.getLanguageManager().getMessage("help.admin-test"));
        
        // Afficher la commande de réinitialisation des statistiques si l'utilisateur a la permission
        if (player.hasPermission("itemshops.admin")) {
            player.sendMessage(plugin.getLanguageManager().getMessage("help.admin-resetstats"));
        }
        
        player.sendMessage(plugin.getLanguageManager().getMessage("help.settings"));
        player.sendMessage(plugin.getLanguageManager().getMessage("help.shops"));
        player.sendMessage(plugin.getLanguageManager().getMessage("help.stats"));
        player.sendMessage(plugin.getLanguageManager().getMessage("help.leaderboard"));
    }
    
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Case-insensitive prefix filter; an empty argument matches every subcommand.
        if (args.length == 1) {
            ArrayList<String> completions = new ArrayList<>(Arrays.asList("create", "remove", "help", "admin", "settings", "shops", "stats", "leaderboard"));
            return completions.stream()
                    .filter(s -> s.toLowerCase().startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        
        if (args.length == 2 && args[0].equalsIgnoreCase("admin")) {
            ArrayList<String> completions = new ArrayList<>(Arrays.asList("test", "resetstats", "reload", "setlimit"));
            return completions.stream()
                    .filter(s -> s.toLowerCase().startsWith(args[1].toLowerCase()))
                    .collect(Collectors.toList());
        }
        
        // Player names are suggested only for resetstats, and only for players currently online.
        if (args.length == 3 && args[0].equalsIgnoreCase("admin") && args[1].equalsIgnoreCase("resetstats")) {
            // Autocomplétion pour les noms de joueurs
            ArrayList<String> completions = new ArrayList<>();
            for (Player player : Bukkit.getOnlinePlayers()) {
                completions.add(player.getName());
            }
            return completions.stream()
                    .filter(s -> s.toLowerCase().startsWith(args[2].toLowerCase()))
                    .collect(Collectors.toList());
        }
        
        // An empty list suppresses suggestions, whereas returning null would let Bukkit fall back
        // to suggesting online player names.
        return new ArrayList<>();
    }
}
