// A plain stand-in for the Minecraft server: loads plugins/*.jar and runs console lines.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer {
    private final PrintStream out;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, JavaPlugin> commands = new HashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String message) { out.println("[console] " + message); }
        @Override public boolean hasPermission(String permission) { return true; }
    };

    public StandInServer(PrintStream out) { this.out = out; Bukkit.players.clear(); Bukkit.pluginManager = new PluginManager(); }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new PrintStream(System.out, true, StandardCharsets.UTF_8));
        File dir = new File("plugins");
        for (File jar : dir.listFiles((d, name) -> name.endsWith(".jar"))) server.load(jar, dir);
        Scanner in = new Scanner(System.in, StandardCharsets.UTF_8);
        for (String line; in.hasNextLine() && !(line = in.nextLine()).trim().equals("stop"); ) server.line(line);
        server.stop();
    }

    public void load(File source, File pluginsDir) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {source.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) { description = new Yaml().load(in); }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(pluginsDir, name), out);
        for (Object command : ((Map<?, ?>) description.getOrDefault("commands", Map.of())).keySet()) commands.put(command.toString(), plugin);
        // Only onEnable runs here; Bukkit calls onLoad on each plugin before enabling it.
        plugins.add(plugin); plugin.onEnable();
    }

    public void stop() { plugins.forEach(JavaPlugin::onDisable); }

    public void line(String line) {
        String[] w = line.trim().split("\\s+");
        if (w[0].isEmpty()) return;
        try {
            PluginManager pm = Bukkit.pluginManager;
            switch (w[0]) {
                case "join" -> join(w);
                case "move" -> move(w);
                // This damage event has no damage amount or cancel state, unlike Bukkit's.
                case "hit" -> pm.callEvent(new EntityDamageByEntityEvent(player(w[1]), player(w[2])));
                case "place" -> pm.callEvent(new BlockPlaceEvent(player(w[1])));
                case "break" -> pm.callEvent(new BlockBreakEvent(player(w[1])));
                case "quit" -> { pm.callEvent(new PlayerQuitEvent(player(w[1]))); Bukkit.players.remove(w[1]); }
                case "as" -> command(player(w[1]), Arrays.copyOfRange(w, 2, w.length));
                default -> command(console, w);
            }
        } catch (Exception e) { out.println("[server] " + e); }
    }

    private void join(String[] w) {
        Player p = new Player(w[1], out);
        p.location = new Location(world("world"), 0, 64, 0);
        for (int i = 2; i < w.length; i++) {
            if (w[i].matches("survival|creative|adventure|spectator")) p.gameMode = GameMode.valueOf(w[i].toUpperCase(Locale.ROOT));
            else p.permissions.add(w[i]);
        }
        Bukkit.players.put(w[1], p);
    }

    private void move(String[] w) throws ReflectiveOperationException {
        Player p = player(w[1]);
        Location to = new Location(w.length > 6 ? world(w[6]) : p.location.getWorld(), Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
        p.state = w.length > 5 ? w[5] : "ground";
        Bukkit.pluginManager.callEvent(new PlayerMoveEvent(p, p.location, to));
        // The move always lands after the event. These events carry no cancel flag, while Bukkit
        // lets a listener cancel a move and hold the player back.
        p.location = to;
    }

    private void command(CommandSender sender, String[] w) {
        JavaPlugin plugin = commands.get(w[0]);
        if (plugin == null) throw new IllegalArgumentException("Unknown command: " + w[0]);
        // The onCommand result is dropped here; Bukkit sends the command's plugin.yml usage text
        // when onCommand returns false.
        plugin.onCommand(sender, new Command(w[0]), w[0], Arrays.copyOfRange(w, 1, w.length));
    }

    private Player player(String name) {
        Player p = Bukkit.getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException("Unknown player: " + name);
        return p;
    }

    private World world(String name) { return worlds.computeIfAbsent(name, k -> new World()); }
}
