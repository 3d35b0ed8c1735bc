// Bukkit API stand-in: what EmirAntiCheat calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
    private File dataFolder; private Logger logger; private Config config;
    public final void init(String name, File dataFolder, PrintStream out) {
        this.dataFolder = dataFolder;
        logger = new Logger(name, null) { @Override public void log(LogRecord r) { out.println("[" + r.getLevel() + "] [" + name + "] " + r.getMessage()); } };
    }
    public void onEnable() {}
    public void onDisable() {}
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
    public Logger getLogger() { return logger; }
    public Config getConfig() { if (config == null) reloadConfig(); return config; }
    public void reloadConfig() {
        // A missing config.yml throws here; Bukkit gives an empty configuration instead. Bukkit
        // also attaches the jar's config.yml as defaults, which this stub never does.
        try (Reader in = Files.newBufferedReader(new File(dataFolder, "config.yml").toPath())) { config = new Config(new Yaml().load(in)); }
        catch (IOException e) { throw new UncheckedIOException(e); }
    }
    public record Config(Object root) {
        private Object get(String path) {
            Object o = root;
            for (String key : path.split("\\.")) o = o instanceof Map<?, ?> m ? m.get(key) : null;
            return o;
        }
        public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }
        public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }
        public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
        public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }
        /**
         * Non-string values give def here; Bukkit's getString returns their toString().
         */
        public String getString(String path, String def) { return get(path) instanceof String s ? s : def; }
    }
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (!file.exists()) try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            if (in == null) throw new IllegalArgumentException("No config.yml in the plug-in");
            dataFolder.mkdirs(); Files.copy(in, file.toPath());
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }
}
