// Bukkit API stand-in: what EmirAntiCheat calls.
package org.bukkit;

public record Location(World getWorld, double getX, double getY, double getZ) {
    public double distance(Location o) { return Math.hypot(Math.hypot(getX - o.getX, getY - o.getY), getZ - o.getZ); }
}
