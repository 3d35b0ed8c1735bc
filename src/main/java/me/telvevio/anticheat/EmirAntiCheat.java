/*
 * Watches player movement and player-versus-player hits for signs of cheating, measuring each
 * event against a configurable threshold. Every check first passes through ignored(), which
 * exempts holders of the bypass permission and players in creative or spectator mode. A failed
 * check calls flag(), which keeps per-player, per-check violation counts and sends alerts to
 * staff, the player and the server log, rate-limited by a cooldown. All per-player state lives in
 * concurrent maps keyed by UUID and is dropped when the player quits. The telvevio command offers
 * help, a config reload and a dump of a player's violation counts.
 */
package me.telvevio.anticheat;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class EmirAntiCheat extends JavaPlugin implements Listener {
    /**
     * Per-player counts keyed by check name; they only grow until the player quits.
     */
    private final Map<UUID, Map<String, Integer>> violations = new ConcurrentHashMap<>();
    /**
     * Time of the last alert per player, shared by all checks, so an alert from one check also
     * silences the others for the cooldown.
     */
    private final Map<UUID, Long> lastAlert = new ConcurrentHashMap<>();
    /**
     * Timestamps of the player's recent hits on other players, trimmed to a one-second sliding
     * window.
     */
    private final Map<UUID, Deque<Long>> hitTimes = new ConcurrentHashMap<>();
    /**
     * Consecutive airborne move events in which the player barely moved.
     */
    private final Map<UUID, Integer> hoverTicks = new ConcurrentHashMap<>();

    @Override public void onEnable() {
        // Writes the bundled config only if none exists; the defaults passed to each getConfig
        // call apply to any missing key.
        saveDefaultConfig();
        Bukkit.getPluginManager().registerEvents(this, this);
        getLogger().info("EmirAntiCheat enabled. Independent anti-cheat plugin loaded.");
    }

    @Override public void onDisable() { getLogger().info("EmirAntiCheat disabled."); }

    @EventHandler public void onMove(PlayerMoveEvent event) {
        Player p = event.getPlayer();
        // Moves between worlds are skipped because coordinates from two worlds can't be compared.
        if (event.getTo() == null || event.getFrom().getWorld() != event.getTo().getWorld()) return;
        if (ignored(p)) return;
        Location f = event.getFrom(), t = event.getTo();
        double dx = t.getX()-f.getX(), dz = t.getZ()-f.getZ();
        // Distance covered in one move event, for example dx 0.9 and dz 0.6 give sqrt(1.17) ≈
        // 1.08, above the default 1.05, so Speed is flagged.
        double horizontal = Math.sqrt(dx*dx + dz*dz);
        if (getConfig().getBoolean("checks.speed", true) && horizontal > getConfig().getDouble("thresholds.speed-per-tick", 1.05)) flag(p, "Speed", "Horizontal movement unusually high (" + round(horizontal) + " blocks/tick)");
        if (getConfig().getBoolean("checks.fly", true) && !p.isFlying() && !p.isGliding() && !p.isOnGround()) {
            double dy = t.getY()-f.getY();
            // A dy magnitude between 0.025 and 0.04 with little horizontal motion, or a turn of the
            // camera alone, falls through both branches and leaves the counter unchanged.
            if (Math.abs(dy) < 0.025 && horizontal < 0.12 && (dy != 0 || horizontal != 0)) {
                int h = hoverTicks.merge(p.getUniqueId(), 1, Integer::sum);
                // The counter resets after flagging, so an unbroken hover flags again every 18
                // events with the default threshold.
                if (h >= getConfig().getInt("thresholds.hover-ticks", 18)) { flag(p, "Fly", "Suspicious mid-air hovering"); hoverTicks.put(p.getUniqueId(), 0); }
            } else if (Math.abs(dy) > 0.04 || horizontal > 0.12) hoverTicks.put(p.getUniqueId(), 0);
        } else hoverTicks.remove(p.getUniqueId());
    }

    @EventHandler public void onDamage(EntityDamageByEntityEvent event) {
        // Only attacks by a player count, and only when the victim is also a player.
        if (!(event.getDamager() instanceof Player p) || ignored(p)) return;
        if (event.getEntity() instanceof Player victim) {
            if (getConfig().getBoolean("checks.reach", true)) {
                // Measured from the attacker's eyes to the victim's feet position.
                double reach = p.getEyeLocation().distance(victim.getLocation());
                if (reach > getConfig().getDouble("thresholds.reach", 4.15)) flag(p, "Reach", "Hit distance " + round(reach) + " blocks");
            }
            if (getConfig().getBoolean("checks.autoclicker", true)) {
                long now = System.currentTimeMillis();
                Deque<Long> q = hitTimes.computeIfAbsent(p.getUniqueId(), k -> new ArrayDeque<>());
                // ArrayDeque isn't thread-safe, so the queue's own lock guards each update.
                synchronized (q) {
                    // The new hit is added before hits older than 1000 ms are trimmed, so with the
                    // default of 18 the 19th hit within a second flags, and clearing makes
                    // counting start over.
                    q.addLast(now);
                    while (!q.isEmpty() && now - q.peekFirst() > 1000) q.removeFirst();
                    if (q.size() > getConfig().getInt("thresholds.max-hits-per-second", 18)) { flag(p, "AutoClicker", "High attack rate: " + q.size() + " hits/s"); q.clear(); }
                }
            }
        }
    }

    @EventHandler public void onPlace(BlockPlaceEvent event) {
        Player p = event.getPlayer();
        if (ignored(p) || !getConfig().getBoolean("checks.fastplace", true)) return;
    }

    @EventHandler public void onBreak(BlockBreakEvent event) {
        Player p = event.getPlayer();
        if (ignored(p) || !getConfig().getBoolean("checks.fastbreak", true)) return;
    }

    @EventHandler public void onQuit(PlayerQuitEvent event) {
        UUID id = event.getPlayer().getUniqueId();
        // Drops all state for the player, so violation counts don't survive a rejoin.
        violations.remove(id); lastAlert.remove(id); hitTimes.remove(id); hoverTicks.remove(id);
    }

    private boolean ignored(Player p) { return p.hasPermission("telvevio.bypass") || p.getGameMode() == GameMode.CREATIVE || p.getGameMode() == GameMode.SPECTATOR; }
    private void flag(Player p, String check, String detail) {
        Map<String,Integer> map = violations.computeIfAbsent(p.getUniqueId(), k -> new ConcurrentHashMap<>());
        // The count rises before the cooldown check, so suppressed alerts still raise the VL.
        int vl = map.merge(check, 1, Integer::sum);
        long now = System.currentTimeMillis();
        long cooldown = getConfig().getLong("alerts.cooldown-ms", 3500);
        Long last = lastAlert.get(p.getUniqueId());
        // With last 10000, now 12000 and the default 3500 ms cooldown, 2000 < 3500 and no alert
        // goes out.
        if (last != null && now - last < cooldown) return;
        lastAlert.put(p.getUniqueId(), now);
        String msg = getConfig().getString("messages.staff", "&5[TelveVio] &d%player% &7suspected: &c%check% &7(VL: %vl%) &8- %detail%").replace("%player%", p.getName()).replace("%check%", check).replace("%vl%", String.valueOf(vl)).replace("%detail%", detail);
        // The alerts.enabled switch is read once for each online player, but the result is the
        // same for all of them.
        for (Player staff : Bukkit.getOnlinePlayers()) if (staff.hasPermission("telvevio.alerts") && getConfig().getBoolean("alerts.enabled", true)) { staff.sendMessage(color(msg)); staff.playSound(staff.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.8f, 1.7f); }
        if (getConfig().getBoolean("messages.player-enabled", true)) {
            p.sendMessage(color(getConfig().getString("messages.player", "&c⚠ &5EmirAntiCheat &7- Şüpheli hareketlerin tespit edildi! Hile kullanımı yasaktır.")));
            p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 0.9f, 0.7f);
        }
        getLogger().warning(p.getName()+" suspected for "+check+" (VL "+vl+"): "+detail);
    }
    /**
     * Turns & color codes into the § form the client renders; a null input becomes an empty
     * string.
     */
    private String color(String s) { return s == null ? "" : s.replace('&','§'); }
    /**
     * Locale.US keeps a dot as the decimal separator whatever the server locale.
     */
    private String round(double d) { return String.format(Locale.US, "%.2f", d); }

    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returning false for other commands lets Bukkit show their usage text.
        if (!command.getName().equalsIgnoreCase("telvevio")) return false;
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) { sender.sendMessage(color("&5EmirAntiCheat &7- /telvevio alerts | info <oyuncu> | reload")); return true; }
        if (args[0].equalsIgnoreCase("alerts")) {
            if (!(sender instanceof Player) || !sender.hasPermission("telvevio.alerts")) { sender.sendMessage(color("&cBu komut için yetkin yok.")); return true; }
            sender.sendMessage(color("&5TelveVio &7Bildirim iznin: &aaktif")); return true;
        }
        if (args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("telvevio.admin")) { sender.sendMessage(color("&cBu komut için yetkin yok.")); return true; }
            reloadConfig(); sender.sendMessage(color("&aEmirAntiCheat ayarları yenilendi.")); return true;
        }
        // Running info without a name falls through to the unknown-command reply.
        if (args[0].equalsIgnoreCase("info") && args.length > 1) {
            if (!sender.hasPermission("telvevio.admin")) { sender.sendMessage(color("&cBu komut için yetkin yok.")); return true; }
            Player t = Bukkit.getPlayerExact(args[1]); if (t == null) { sender.sendMessage(color("&cOyuncu çevrimiçi değil.")); return true; }
            // A player who was never flagged prints as {}, and otherwise as the map's toString,
            // such as {Speed=3}.
            Map<String,Integer> m = violations.getOrDefault(t.getUniqueId(), Collections.emptyMap());
            sender.sendMessage(color("&5TelveVio &7"+t.getName()+" ihlal kayıtları: &d"+m)); return true;
        }
        sender.sendMessage(color("&cBilinmeyen komut. /telvevio help")); return true;
    }
}
