// Bukkit API stand-in: what EmirAntiCheat calls.
package org.bukkit;

public enum GameMode { SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR }
