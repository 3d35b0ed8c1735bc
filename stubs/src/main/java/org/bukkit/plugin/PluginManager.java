// Bukkit API stand-in: what EmirAntiCheat calls.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginManager {
    private final Map<Method, Listener> handlers = new LinkedHashMap<>();
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method m : listener.getClass().getMethods()) if (m.isAnnotationPresent(EventHandler.class)) handlers.put(m, listener);
    }
    public void callEvent(Object event) throws ReflectiveOperationException {
        // Handler exceptions propagate here; Bukkit logs them and keeps calling the others.
        for (Map.Entry<Method, Listener> h : handlers.entrySet()) if (h.getKey().getParameterTypes()[0].isInstance(event)) h.getKey().invoke(h.getValue(), event);
    }
}
