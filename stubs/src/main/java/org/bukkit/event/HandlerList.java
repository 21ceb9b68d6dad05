// Part of a plain stand-in for the Bukkit server API (see README); written for ItemShops, not Bukkit's code.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.List;

/** Every registered handler of the running server; the stand-in keeps one list for all events. */
public class HandlerList {
    private static final List<Object[]> HANDLERS = new ArrayList<>();

    /** Registration from the stand-in's PluginManager: {listener, method, event class, plugin}. */
    public static void register(Object[] handler) {
        HANDLERS.add(handler);
    }

    /** A copy, so that handlers may register and unregister while an event is being called. */
    public static List<Object[]> getRegisteredListeners() {
        return new ArrayList<>(HANDLERS);
    }

    public static void unregisterAll(Listener listener) {
        HANDLERS.removeIf(handler -> handler[0] == listener);
    }

    public static void unregisterAll(org.bukkit.plugin.Plugin plugin) {
        HANDLERS.removeIf(handler -> handler[3] == plugin);
    }
}
