// Part of a plain stand-in for the Bukkit server API (see README); written for ItemShops, not Bukkit's code.
package org.bukkit.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Chest;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Entity;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The start: one host action a line, from a file or the keyboard; the server ticks once after each line.
 * Usage: Console PLUGIN_JAR_OR_CLASSES [SCRIPT]; the server folder is ./server.
 */
public class Console {
    private final StandInServer server;
    private final PrintStream out;

    public Console(StandInServer server, PrintStream out) {
        this.server = server;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
        PrintStream out = System.out;
        StandInServer server = new StandInServer(new File("server"), new File(args[0]), out);
        server.enable();
        Console console = new Console(server, out);
        boolean fromFile = args.length > 1;
        try (BufferedReader in = new BufferedReader(fromFile ? new FileReader(args[1]) : new InputStreamReader(System.in))) {
            for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                if (fromFile) {
                    out.println("> " + line);
                }
                try {
                    console.run(line);
                } catch (Exception e) {
                    out.println("error: " + e);
                }
                server.tick();
            }
        }
        server.disable();
    }

    /** Runs one action; see the README for the list. */
    public void run(String line) throws Exception {
        String[] a = line.trim().split(" +");
        String rest = a.length > 2 ? line.stripLeading().split(" +", 3)[2] : "";
        StandInPlayer player = a.length > 1 ? server.player(a[1]) : null;
        switch (a[0]) {
            case "block" -> {
                StandInBlock block = (StandInBlock) block(a, 1);
                block.setType(Material.valueOf(a[4]));
                block.facing = a.length > 5 ? BlockFace.valueOf(a[5]) : BlockFace.NORTH;
            }
            case "join" -> server.join(a[1]);
            case "quit" -> server.quit(a[1]);
            case "op" -> player.op = true;
            case "grant" -> player.granted.add(a[2]);
            case "give" -> {
                ItemStack item = new ItemStack(Material.valueOf(a[2]), Integer.parseInt(a[3]));
                if (a.length > 4) {
                    ItemMeta meta = item.getItemMeta();
                    meta.setDisplayName(String.join(" ", Arrays.copyOfRange(a, 4, a.length)));
                    item.setItemMeta(meta);
                }
                player.getInventory().addItem(item);
            }
            case "move" -> player.location = new org.bukkit.Location(server.getWorld(),
                    Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
            case "look" -> player.target = block(a, 2);
            case "cmd" -> command("console".equals(a[1]) ? server.getConsoleSender() : player, rest.trim(), false);
            case "tab" -> command(player, rest, true);
            case "click" -> click(player, Integer.parseInt(a[2]),
                    ClickType.valueOf(a.length > 3 ? a[3].toUpperCase().replace('-', '_') : "LEFT"));
            case "hit", "use" -> {
                Block block = block(a, 2);
                PlayerInteractEvent event = new PlayerInteractEvent(player,
                        a[0].equals("hit") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK, block);
                server.callEvent(event);
                // Only a chest opens here, and only if no listener cancelled the interaction,
                // while the real server also opens other containers such as furnaces and barrels.
                if (!event.isCancelled() && a[0].equals("use") && block.getType() == Material.CHEST) {
                    player.openInventory(((Chest) block.getState()).getInventory());
                }
            }
            case "chat" -> {
                // The chat event is fired on the console's own thread, while the real server fires
                // it for player chat on an asynchronous thread.
                AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, rest);
                server.callEvent(event);
                if (!event.isCancelled()) {
                    server.broadcastMessage("<" + player.getName() + "> " + rest);
                }
            }
            case "break" -> {
                Block block = block(a, 2);
                BlockBreakEvent event = new BlockBreakEvent(block, player);
                server.callEvent(event);
                if (!event.isCancelled()) {
                    // A broken block just turns to air with no drops, while in survival the real
                    // server drops the block and a container's contents.
                    block.setType(Material.AIR);
                }
            }
            case "place" -> {
                Block block = block(a, 2);
                BlockPlaceEvent event = new BlockPlaceEvent(block, player);
                server.callEvent(event);
                if (!event.isCancelled()) {
                    // The new type comes from the action line and nothing leaves the player's
                    // hand, unlike a real placement, which uses up one held item.
                    block.setType(Material.valueOf(a[5]));
                }
            }
            case "close" -> player.closeInventory();
            case "tick" -> {
                for (int i = a.length > 1 ? Integer.parseInt(a[1]) : 1; i > 0; i--) {
                    server.tick();
                }
            }
            case "restart" -> server.restart();
            case "show" -> show(a);
            default -> out.println("unknown action: " + line);
        }
    }

    private Block block(String[] a, int from) {
        return server.getWorld().getBlockAt(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    private void command(CommandSender sender, String commandLine, boolean complete) {
        String[] parts = commandLine.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = server.getPlugin().getCommand(parts[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        CommandExecutor executor = command.getExecutor();
        if (!complete) {
            // The executor is called directly, so the permission set for the command is not tested
            // and a false return prints no usage message, as both would be on the real server.
            executor.onCommand(sender, command, parts[0], args);
            return;
        }
        TabCompleter completer = executor instanceof TabCompleter tabCompleter ? tabCompleter : null;
        List<String> completions = completer == null ? List.of() : completer.onTabComplete(sender, command, parts[0], args);
        out.println(sender.getName() + " tab: " + String.join(", ", completions));
    }

    private void click(StandInPlayer player, int rawSlot, ClickType type) {
        InventoryView view = player.getOpenInventory();
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot, type);
        server.callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        if (type.isShiftClick()) {
            // A shift-click moves the stack into the view's other inventory, as far as it fits
            Inventory other = event.getClickedInventory() == view.getTopInventory() ? view.getBottomInventory() : view.getTopInventory();
            if (event.getCurrentItem() != null) {
                event.setCurrentItem(other.addItem(event.getCurrentItem()).get(0));
            }
            return;
        }
        // Left and right clicks act alike here, swapping or merging whole stacks, while in the
        // game a right click picks up half a stack or puts down a single item.
        ItemStack slot = event.getCurrentItem();
        ItemStack cursor = player.getItemOnCursor().getType() == Material.AIR ? null : player.getItemOnCursor();
        if (slot != null && cursor != null && slot.isSimilar(cursor)) {
            int moved = Math.min(cursor.getAmount(), slot.getMaxStackSize() - slot.getAmount());
            slot.setAmount(slot.getAmount() + moved);
            cursor.setAmount(cursor.getAmount() - moved);
            player.setItemOnCursor(cursor);
        } else {
            event.setCurrentItem(cursor);
            player.setItemOnCursor(slot);
        }
    }

    private void show(String[] a) {
        switch (a[1]) {
            case "inventory" -> {
                StandInPlayer player = server.player(a[2]);
                out.println(player.getName() + " inventory (level " + player.getLevel() + ", cursor "
                        + describe(player.getItemOnCursor()) + "):");
                list(player.getInventory());
            }
            case "open" -> {
                StandInPlayer player = server.player(a[2]);
                if (!player.hasOpenInventory()) {
                    out.println(player.getName() + " has no inventory open");
                    return;
                }
                out.println(player.getName() + " sees \"" + ChatColor.stripColor(player.getOpenInventory().getTitle()) + "\":");
                list(player.getOpenInventory().getTopInventory());
            }
            case "chest" -> {
                out.println("chest " + a[2] + " " + a[3] + " " + a[4] + ":");
                list(((Chest) block(a, 2).getState()).getInventory());
            }
            case "sign" -> {
                Block block = block(a, 2);
                out.println("sign " + a[2] + " " + a[3] + " " + a[4] + ": " + (block.getState() instanceof Sign sign
                        ? ChatColor.stripColor(String.join(" | ", sign.getLines())) : "no sign (" + block.getType() + ")"));
            }
            case "entities" -> {
                for (Entity entity : server.getWorld().getEntities()) {
                    org.bukkit.Location at = entity.getLocation();
                    out.println("  " + ChatColor.stripColor(entity.toString()) + " at " + at.getX() + " " + at.getY() + " " + at.getZ());
                }
            }
            default -> out.println("show inventory|open NAME, show chest|sign X Y Z, show entities");
        }
    }

    /** The slots that hold an item, but the blank-named panes that fill the menus. */
    private void list(Inventory inventory) {
        for (int i = 0; i < inventory.getSize(); i++) {
            ItemStack item = inventory.getItem(i);
            if (item != null && !" ".equals(item.getItemMeta().getDisplayName())) {
                out.println("  " + i + ": " + describe(item));
            }
        }
    }

    private static String describe(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) {
            return "nothing";
        }
        ItemMeta meta = item.getItemMeta();
        return ChatColor.stripColor(item.getAmount() + "x " + item.getType()
                + (meta.hasDisplayName() ? " \"" + meta.getDisplayName() + "\"" : "")
                + (meta.hasLore() ? " " + String.join(" / ", meta.getLore()) : ""));
    }
}
