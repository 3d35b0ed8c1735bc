// Bukkit API stand-in: what EmirAntiCheat calls.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public class Player implements Entity, CommandSender {
    public final Set<String> permissions = new HashSet<>();
    public GameMode gameMode = GameMode.SURVIVAL;
    public Location location;
    public String state = "ground";
    private final String name; private final PrintStream out;
    public Player(String name, PrintStream out) { this.name = name; this.out = out; }
    /**
     * Unlike a real server, the UUID here hashes only the bare name.
     */
    public UUID getUniqueId() { return UUID.nameUUIDFromBytes(name.getBytes()); }
    public String getName() { return name; }
    public boolean isFlying() { return state.equals("flying"); }
    public boolean isGliding() { return state.equals("gliding"); }
    public boolean isOnGround() { return state.equals("ground"); }
    public Location getLocation() { return location; }
    /**
     * The eyes are always 1.62 up here; Bukkit lowers them for sneaking, swimming or gliding.
     */
    public Location getEyeLocation() { return new Location(location.getWorld(), location.getX(), location.getY() + 1.62, location.getZ()); }
    public GameMode getGameMode() { return gameMode; }
    @Override public boolean hasPermission(String permission) { return permissions.contains(permission); }
    @Override public void sendMessage(String message) { out.println("[" + name + "] " + message); }
    public void playSound(Location at, Sound sound, float volume, float pitch) { out.println("[" + name + "] sound " + sound); }
}
