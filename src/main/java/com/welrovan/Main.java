/*
 * Bukkit plugin entry point that wires every manager, the itemshop command and three event
 * listeners together, then exposes the managers through getters for the classes that receive this
 * plugin. Enabling stores the static instance, ensures the data folder and default config exist,
 * builds the managers, registers handlers and schedules a one-off validation of all shops.
 * Disabling and reloading both save shops and remove holograms first; reload then rereads the
 * config, language file and shops without rebuilding managers or re-registering handlers.
 */
package com.welrovan;

import com.welrovan.commands.ItemShopCommand;
import com.welrovan.listeners.ChestInteractListener;
import com.welrovan.listeners.PlayerJoinListener;
import com.welrovan.listeners.ShopProtectionListener;
import com.welrovan.managers.ConfigManager;
import com.welrovan.managers.LanguageManager;
import com.welrovan.managers.LeaderboardManager;
import com.welrovan.managers.SchedulerManager;
import com.welrovan.managers.ShopManager;
import com.welrovan.managers.StatisticsManager;
import com.welrovan.managers.TestModeManager;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {
    
    /**
     * Assigned only in onEnable, so they stay null if enabling stopped before reaching them, which
     * is why onDisable checks shopManager and schedulerManager for null.
     */
    private ConfigManager configManager;
    private ShopManager shopManager;
    private TestModeManager testModeManager;
    private StatisticsManager statisticsManager;
    private LeaderboardManager leaderboardManager;
    private LanguageManager languageManager;
    private SchedulerManager schedulerManager;
    
    /**
     * Static handle set at the start of onEnable; getInstance returns null until then.
     */
    private static Main instance;
    
    @Override
    public void onEnable() {
        // Set before any manager is built, so code reached from those constructors can already use
        // getInstance.
        instance = this;
        
        // Log server version information
        getLogger().info("Server version: " + Bukkit.getBukkitVersion());
        getLogger().info("Running compatibility mode for versions 1.16 to 1.21");
        
        // Create plugin folder if it doesn't exist
        if (!getDataFolder().exists()) {
            // mkdir creates only the last folder level and its result is ignored.
            getDataFolder().mkdir();
        }
        
        // Save default config if it doesn't exist
        saveDefaultConfig();
        
        // Initialize managers
        languageManager = new LanguageManager(this);
        configManager = new ConfigManager(this);
        schedulerManager = new SchedulerManager(this);
        shopManager = new ShopManager(this);
        // TestModeManager is the only manager built without a plugin reference.
        testModeManager = new TestModeManager();
        statisticsManager = new StatisticsManager(this);
        leaderboardManager = new LeaderboardManager(this);
        
        // Register commands
        getCommand("itemshop").setExecutor(new ItemShopCommand(this));
        
        // Register listeners
        getServer().getPluginManager().registerEvents(new ChestInteractListener(this), this);
        getServer().getPluginManager().registerEvents(new ShopProtectionListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerJoinListener(this), this);
        
        // Validate all shops after a short delay
        getServer().getScheduler().runTaskLater(this, () -> {
            // Runs on the main thread after onEnable has returned, rather than during startup.
            shopManager.validateAllShops();
        }, 40L); // 2 seconds delay
        
        // Log plugin enabled message
        getLogger().info("ItemShops has been enabled!");
    }
    
    @Override
    public void onDisable() {
        // Save all shops before disabling
        if (shopManager != null) {
            // Shops are written out before their holograms are removed and before scheduled tasks
            // are cancelled.
            shopManager.saveAllShops();
            shopManager.removeAllHolograms();
        }
        if (schedulerManager != null) {
            schedulerManager.cancelAllTasks();
        }
        
        getLogger().info("ItemShops has been disabled!");
    }
    
    /**
     * Called by the admin reload subcommand; unlike onDisable it leaves scheduled tasks running
     * and keeps the same manager objects.
     */
    public void reload() {
        // Save all shops before reloading
        if (shopManager != null) {
            // Saving first means shop changes held in memory reach storage before reloadShops
            // runs.
            shopManager.saveAllShops();
            shopManager.removeAllHolograms();
        }
        
        // Reload config
        configManager.reloadConfig();
        
        // Reload language file
        languageManager.reload();
        
        // Reload shops
        shopManager.reloadShops();
        
        getLogger().info("ItemShops has been reloaded!");
    }
    
    public ConfigManager getConfigManager() {
        return configManager;
    }
    
    public ShopManager getShopManager() {
        return shopManager;
    }
    
    public TestModeManager getTestModeManager() {
        return testModeManager;
    }
    
    public StatisticsManager getStatisticsManager() {
        return statisticsManager;
    }
    
    public LeaderboardManager getLeaderboardManager() {
        return leaderboardManager;
    }
    
    public LanguageManager getLanguageManager() {
        return languageManager;
    }
    
    public SchedulerManager getSchedulerManager() {
        return schedulerManager;
    }
    
    /**
     * Static access for code that has no plugin reference passed in.
     */
    public static Main getInstance() {
        return instance;
    }
}
