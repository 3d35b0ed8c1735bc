// Bukkit API stand-in: what EmirAntiCheat calls.
package org.bukkit.command;

public record Command(String getName) {}
