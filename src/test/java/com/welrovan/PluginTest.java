package com.welrovan;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.standin.Console;
import org.bukkit.standin.StandInPlayer;
import org.bukkit.standin.StandInServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Shared set-up: the built plug-in (target/classes) on the stand-in server, in a folder of its own. */
public abstract class PluginTest {
    /**
     * A new folder for each test, so no saved file carries over from one test to the next.
     */
    @TempDir
    protected File folder;
    protected StandInServer server;
    protected Console console;

    @BeforeEach
    void startServer() throws Exception {
        // Loads the compiled classes from target/classes, so the plug-in must be built before
        // these tests run.
        server = new StandInServer(folder, new File("target/classes"), null);
        server.enable();
        console = new Console(server, System.out);
    }

    @AfterEach
    void stopServer() {
        // Disabling also lets the plug-in save its files at the end.
        server.disable();
    }

    /** Console lines, the server ticking once after each, as the start does. */
    protected void run(String... lines) throws Exception {
        for (String line : lines) {
            console.run(line);
            // One tick after each line lets scheduled tasks run before the next line, as they
            // would on a running server.
            server.tick();
        }
    }

    protected Main plugin() {
        return (Main) server.getPlugin();
    }

    protected StandInPlayer player(String name) {
        return server.player(name);
    }

    /** Every message the player received, colour codes removed. */
    protected List<String> messages(String name) {
        return player(name).getMessages().stream().map(ChatColor::stripColor).collect(Collectors.toList());
    }

    protected String lastMessage(String name) {
        List<String> messages = messages(name);
        // An empty string when nothing was received, so startsWith and endsWith checks fail
        // instead of throwing.
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
    }

    protected File dataFile(String name) {
        // The plug-in's data folder inside this test's server folder.
        return new File(folder, "plugins/ItemShops/" + name);
    }

    /** How many items of that material the inventory holds. */
    protected static int count(Inventory inventory, org.bukkit.Material type) {
        int total = 0;
        // Empty slots are null and are skipped.
        for (ItemStack item : inventory.getContents()) {
            if (item != null && item.getType() == type) {
                total += item.getAmount();
            }
        }
        return total;
    }

    /**
     * The owner (online, looking at a chest facing south at x 64 z) sells sellAmount of the first slot's item
     * for priceAmount of the second slot's item, through /itemshop create and the creation GUI.
     */
    protected void createShop(String owner, int x, int z, int sellAmount, int priceAmount) throws Exception {
        // The owner stands 3 blocks south of the chest, which faces south, so the sign goes at z +
        // 1.
        run("block " + x + " 64 " + z + " CHEST SOUTH", "move " + owner + " " + x + " 64 " + (z + 3),
                "look " + owner + " " + x + " 64 " + z, "cmd " + owner + " /itemshop create",
                "click " + owner + " 54", "click " + owner + " 20", "click " + owner + " 55", "click " + owner + " 23");
        // The loops below start at 1, so both amounts must be 1 after these clicks; each left
        // click then adds one: 2 for 3 takes one and two clicks.
        for (int i = 0; i < 2; i++) {
            run("click " + owner + " 21 shift-right", "click " + owner + " 24 shift-right");
        }
        for (int i = 1; i < sellAmount; i++) {
            run("click " + owner + " 21 left");
        }
        for (int i = 1; i < priceAmount; i++) {
            run("click " + owner + " 24 left");
        }
        // Slot 40 confirms the creation.
        run("click " + owner + " 40");
    }
}
