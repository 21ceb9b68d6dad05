// Part of a plain stand-in for the Bukkit server API (see README); written for ItemShops, not Bukkit's code.
package org.bukkit.standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/** The host: loads one plug-in from its jar or classes folder, its events, commands, permissions and ticks. */
public class StandInServer implements Server, PluginManager, BukkitScheduler {
    private final File folder;
    private final StandInWorld world = new StandInWorld("world");
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final URLClassLoader loader;
    private final Map<String, Object> description;
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Task> tasks = new ArrayList<>();
    private final List<String> log = new ArrayList<>();
    private final List<String> consoleMessages = new ArrayList<>();
    private final PrintStream out;
    private JavaPlugin plugin;
    private long currentTick;
    private int nextTaskId = 1;

    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override
        public void sendMessage(String message) {
            consoleMessages.add(message);
            print("[console] " + ChatColor.stripColor(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    /** A server in the folder given, for the plug-in jar or classes folder given; out may be null. */
    @SuppressWarnings("unchecked")
    public StandInServer(File folder, File pluginFile, PrintStream out) throws IOException {
        this.folder = folder;
        this.out = out;
        Bukkit.setServer(this);
        loader = new URLClassLoader(new URL[] {pluginFile.toURI().toURL()}, getClass().getClassLoader()) {
            @Override
            public URL getResource(String name) {
                return findResource(name);
            }
        };
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IOException("No plugin.yml in " + pluginFile);
            }
            description = new Yaml().load(in);
        }
        Map<String, Map<String, Object>> permissions = (Map<String, Map<String, Object>>) description.get("permissions");
        if (permissions != null) {
            permissions.forEach((name, node) -> permissionDefaults.put(name, String.valueOf(node.get("default"))));
        }
        Logger.getLogger(getPluginName()).addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                log.add(record.getLevel() + " " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    private String getPluginName() {
        return String.valueOf(description.get("name"));
    }

    /** Creates the main class, gives it plugins/<name>/ and its commands, and enables it. */
    @SuppressWarnings("unchecked")
    public void enable() throws ReflectiveOperationException {
        Map<String, PluginCommand> commands = new HashMap<>();
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
        if (declared != null) {
            declared.forEach((name, node) -> {
                Object aliases = node == null ? null : node.get("aliases");
                List<String> aliasList = aliases instanceof List ? (List<String>) aliases
                        : aliases == null ? List.of() : List.of(String.valueOf(aliases));
                PluginCommand command = new PluginCommand();
                commands.put(name.toLowerCase(), command);
                aliasList.forEach(alias -> commands.putIfAbsent(alias.toLowerCase(), command));
            });
        }
        plugin = (JavaPlugin) loader.loadClass(String.valueOf(description.get("main")))
                .getDeclaredConstructor().newInstance();
        plugin.init(this, getPluginName(), new File(folder, "plugins/" + getPluginName()), loader, commands);
        plugin.onEnable();
    }

    /** Disables the plug-in: onDisable, then its listeners and tasks go. */
    public void disable() {
        plugin.onDisable();
        HandlerList.unregisterAll(plugin);
        tasks.removeIf(task -> task.owner == plugin);
    }

    /** A restart: a new instance of the plug-in on the same folder, in the same world. */
    public void restart() throws ReflectiveOperationException {
        disable();
        enable();
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public StandInWorld getWorld() {
        return world;
    }

    /** Every line that the plug-in logged, with its level. */
    public List<String> getLog() {
        return log;
    }

    public List<String> getConsoleMessages() {
        return consoleMessages;
    }

    void print(String line) {
        if (out != null) {
            out.println(line);
        }
    }

    /** The player of that name who joined once, or null. */
    public StandInPlayer player(String name) {
        return players.get(name.toLowerCase());
    }

    public StandInPlayer join(String name) {
        StandInPlayer player = players.computeIfAbsent(name.toLowerCase(), key -> new StandInPlayer(this, name, true));
        player.online = true;
        callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(String name) {
        StandInPlayer player = player(name);
        player.closeInventory();
        // No PlayerQuitEvent is called, unlike Bukkit; only an open inventory closes, with its
        // close event.
        player.online = false;
    }

    boolean hasPermission(StandInPlayer player, String permission) {
        // An op passes every check here, even nodes defaulting to false or not op, which Bukkit
        // denies ops.
        if (player.op || player.granted.contains(permission)) {
            return true;
        }
        // Only true, op and not op are read; Bukkit also accepts spellings such as notop or !op,
        // which give false here.
        return switch (permissionDefaults.getOrDefault(permission, "op")) {
            case "true" -> true;
            case "op" -> player.op;
            case "not op" -> !player.op;
            default -> false;
        };
    }

    @Override
    public String getBukkitVersion() {
        // A fixed string; Bukkit reports the running server's version.
        return "1.21.1-R0.1-SNAPSHOT (stand-in)";
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(StandInPlayer::isOnline).toList();
    }

    @Override
    public Player getPlayer(String name) {
        // Exact names only, case aside; Bukkit's getPlayer(String) also matches the online player
        // whose name starts with the one given.
        StandInPlayer player = players.get(name.toLowerCase());
        return player != null && player.online ? player : null;
    }

    @Override
    public Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        StandInPlayer player = players.get(name.toLowerCase());
        return player != null ? player : new StandInPlayer(this, name, false);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        for (StandInPlayer player : players.values()) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return new OfflinePlayer() {
            public String getName() {
                return null;
            }

            public UUID getUniqueId() {
                return id;
            }

            public boolean hasPlayedBefore() {
                return false;
            }
        };
    }

    @Override
    public org.bukkit.World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    @Override
    public int broadcastMessage(String message) {
        Collection<? extends Player> online = getOnlinePlayers();
        // Only online players get it; Bukkit also sends a broadcast to the console.
        online.forEach(player -> player.sendMessage(message));
        return online.size();
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // The owner is ignored; Bukkit keeps it as the inventory's holder.
        return new StandInInventory(size, title);
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        // getMethods finds public methods only, so a private or package-private @EventHandler is
        // never registered; Bukkit also scans declared methods.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                HandlerList.register(new Object[] {listener, method, method.getParameterTypes()[0], owner});
            }
        }
    }

    @Override
    public void callEvent(Event event) {
        // Handlers run in registration order, ignoring priority and ignoreCancelled of
        // @EventHandler; Bukkit orders by priority and can skip cancelled events.
        for (Object[] handler : HandlerList.getRegisteredListeners()) {
            if (((Class<?>) handler[2]).isInstance(event)) {
                try {
                    ((Method) handler[1]).invoke(handler[0], event);
                } catch (ReflectiveOperationException e) {
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    log.add("SEVERE Could not pass " + event.getClass().getSimpleName() + ": " + cause);
                    cause.printStackTrace();
                }
            }
        }
    }

    /** One server tick: the tasks that are due run, async ones too. */
    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (!task.cancelled && task.nextRun <= currentTick) {
                task.nextRun = task.period > 0 ? task.nextRun + task.period : Long.MAX_VALUE;
                task.cancelled = task.period <= 0;
                try {
                    task.runnable.run();
                } catch (RuntimeException e) {
                    log.add("SEVERE Task " + task.id + " failed: " + e);
                    e.printStackTrace();
                }
            }
        }
        tasks.removeIf(task -> task.cancelled);
    }

    private BukkitTask schedule(Plugin owner, Runnable runnable, long delay, long period) {
        Task task = new Task(nextTaskId++, owner, runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin owner, Runnable task) {
        return schedule(owner, task, 0, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin owner, Runnable task, long delay) {
        return schedule(owner, task, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin owner, Runnable task, long delay, long period) {
        // A period of 0 or less runs the task once, so runTaskTimer(p, r, 5, 0) at tick 10 runs
        // only at tick 15; Bukkit turns a period of 0 into 1 and repeats each tick.
        return schedule(owner, task, delay, period);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin owner, Runnable task) {
        // Runs on the tick thread alongside synchronous tasks; Bukkit runs asynchronous tasks on
        // other threads.
        return schedule(owner, task, 0, 0);
    }

    @Override
    public BukkitTask runTaskLaterAsynchronously(Plugin owner, Runnable task, long delay) {
        return schedule(owner, task, delay, 0);
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin owner, Runnable task, long delay, long period) {
        return schedule(owner, task, delay, period);
    }

    @Override
    public void cancelTask(int taskId) {
        tasks.stream().filter(task -> task.id == taskId).forEach(Task::cancel);
    }

    static final class Task implements BukkitTask {
        final int id;
        final Plugin owner;
        final Runnable runnable;
        long nextRun;
        final long period;
        boolean cancelled;

        Task(int id, Plugin owner, Runnable runnable, long nextRun, long period) {
            this.id = id;
            this.owner = owner;
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
