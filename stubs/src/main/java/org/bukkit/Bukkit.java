// Bukkit API stand-in: what EmirAntiCheat calls.
package org.bukkit;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
    static final Map<String, Player> players = new LinkedHashMap<>();
    static PluginManager pluginManager;
    public static PluginManager getPluginManager() { return pluginManager; }
    public static Collection<Player> getOnlinePlayers() { return players.values(); }
    /**
     * This is a case-sensitive map lookup; Bukkit matches exact names ignoring case.
     */
    public static Player getPlayerExact(String name) { return players.get(name); }
}
