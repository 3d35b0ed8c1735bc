// Bukkit API stand-in: what EmirAntiCheat calls.
package org.bukkit;

public final class World {}
