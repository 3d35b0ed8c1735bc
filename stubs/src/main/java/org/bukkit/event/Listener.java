// Bukkit API stand-in: what EmirAntiCheat calls.
package org.bukkit.event;

public interface Listener {}
