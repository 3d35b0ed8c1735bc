/*
 * Runs the plugin built into target/classes on StandInServer and checks the exact text it prints.
 * start() gives each test a fresh server and plugins folder. run() feeds console lines and returns
 * only what they printed. edit() rewrites config.yml and reloads, so each expected distance or
 * rate follows from the scripted coordinates.
 */
package me.telvevio.anticheat;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.StandInServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EmirAntiCheatTest {
    /**
     * Each HOVER adds two airborne moves at height 70 that only shift z between 0.1 and 0.
     */
    static final String DENIED = "§cBu komut için yetkin yok.\n", SPEED = " suspected for Speed (VL 1): Horizontal movement unusually high (1.08 blocks/tick)\n", HOVER = "move P 0 70 0.1 air\nmove P 0 70 0 air\n";
    @TempDir Path dir;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    StandInServer server;

    @BeforeEach void start() throws Exception { server = new StandInServer(new PrintStream(out, true, UTF_8)); server.load(new File("target/classes"), dir.toFile()); }
    /**
     * Splitting the joined text again lets one argument carry many lines, as in HOVER.repeat(9).
     * Output printed before the reset, such as the enable log, is lost.
     */
    String run(String... lines) { out.reset(); for (String l : String.join("\n", lines).split("\n")) server.line(l); return out.toString(UTF_8); }
    void edit(String from, String to) throws Exception {
        Path config = dir.resolve("EmirAntiCheat/config.yml");
        // String.replace swaps every occurrence and leaves the file unchanged if from is absent.
        // The next run() discards the output of the reload.
        Files.writeString(config, Files.readString(config).replace(from, to)); run("telvevio reload");
    }

    @Test void loadKeepsEditedConfigAndDisables() throws Exception {
        assertTrue(out.toString(UTF_8).contains("[INFO] [EmirAntiCheat] EmirAntiCheat enabled."));
        edit("hover-ticks: 18", "hover-ticks: 2");
        // The new server reads the edited config.yml left in the same temp folder. out is not
        // reset, so the final endsWith check sees the whole stream.
        start();
        assertTrue(run("join P", HOVER.repeat(2)).contains("Fly"));
        server.stop();
        assertTrue(out.toString(UTF_8).endsWith("[INFO] [EmirAntiCheat] EmirAntiCheat disabled.\n"));
    }

    @Test void speedAlertThenCooldownWhileVLsRise() {
        run("join S telvevio.alerts", "join V", "move V 9 64 0", "join P");
        // P moves from x 0, z 0 to 0.9, 0.6, and sqrt(0.81 + 0.36) is about 1.08 blocks.
        assertEquals("""
            [S] §5[TelveVio] §dP §7suspected: §cSpeed §7(VL: 1) §8- Horizontal movement unusually high (1.08 blocks/tick)
            [S] sound BLOCK_NOTE_BLOCK_PLING
            [P] §c⚠ §5EmirAntiCheat §7- Şüpheli hareketlerin tespit edildi! Hile kullanımı yasaktır.
            [P] sound BLOCK_NOTE_BLOCK_BASS
            [WARNING] [EmirAntiCheat] P""" + SPEED, run("move P 0.9 64 0.6"));
        // The reply starts with the info line. So the second Speed move (about 2.18 blocks) and
        // the Reach hit printed nothing in the cooldown, though both raised VLs.
        String info = run("move P 3 64 0", "hit P V", "telvevio info P");
        assertTrue(info.startsWith("[console]") && info.contains("Speed=2") && info.contains("Reach=1"));
    }

    @Test void flyFlagsEighteenthHoverAndRestartsOnGround() {
        // A ground move between the two batches keeps this run silent; the next run's unbroken air
        // streak brings the Fly alert.
        assertEquals("", run("join P", HOVER.repeat(9), "move P 0 70 0.1", HOVER.repeat(9)));
        assertTrue(run("move P 0 70 0 air\n".repeat(20), "move P 0 70 0.1 air").contains("P suspected for Fly (VL 1): Suspicious mid-air hovering"));
    }

    /**
     * The eye at height 65.62 and V's feet at 4,64,0 give sqrt(16 + 2.62), about 4.32.
     */
    @Test void reachFromEyesToFeet() { assertTrue(run("join A", "join V", "move V 4 64 0", "hit A V").contains("A suspected for Reach (VL 1): Hit distance 4.32 blocks")); }

    @Test void autoClickerFlagsNineteenthHitInASecondAndStartsOver() {
        assertEquals("", run("join A", "join V", "hit A V\n".repeat(18)));
        assertTrue(run("hit A V").contains("A suspected for AutoClicker (VL 1): High attack rate: 19 hits/s"));
        // Eighteen more hits after the flag stay silent and VL stays 1, so the count started over.
        assertTrue(run("hit A V\n".repeat(18), "telvevio info A").endsWith("{AutoClicker=1}\n"));
    }

    @Test void exemptionsAndSwitchedOffCheckSkip() throws Exception {
        // The last move also switches world to nether, so a 2-block move that flags elsewhere is
        // skipped.
        assertEquals("", run("join C creative", "join S spectator", "join B telvevio.bypass", "join P", "move C 2 64 0", "move S 2 64 0", "move B 2 64 0", "move P 2 64 0 ground nether"));
        edit("speed: true", "speed: false");
        assertEquals("", run("move P 4 64 0"));
    }

    @Test void quitDropsVLs() { assertTrue(run("join P", "move P 2 64 0", "quit P", "join P", "telvevio info P").endsWith("§d{}\n")); }

    @Test void helpAndAlertsCommands() {
        String help = "[console] §5EmirAntiCheat §7- /telvevio alerts | info <oyuncu> | reload\n";
        assertEquals(help + help, run("telvevio", "telvevio help"));
        // The console is refused too, though its hasPermission always returns true.
        assertEquals("[S] §5TelveVio §7Bildirim iznin: §aaktif\n[P] " + DENIED + "[console] " + DENIED, run("join S telvevio.alerts", "join P", "as S telvevio alerts", "as P telvevio alerts", "telvevio alerts"));
    }

    @Test void reloadSwitchesAlertsOffAndNeedsAdmin() throws Exception {
        run("join S telvevio.alerts", "join P", "move P 2 64 0");
        edit("enabled: true", "enabled: false");
        // Every "enabled: true" became false. So the new player Q only gets the log line, with no
        // alert to S and no warning to Q.
        assertEquals("[WARNING] [EmirAntiCheat] Q" + SPEED + "[P] " + DENIED, run("join Q", "move Q 0.9 64 0.6", "as P telvevio reload"));
    }

    @Test void infoShowsVLsOrRefuses() {
        run("join P", "move P 2 64 0", "join A telvevio.admin");
        assertEquals("[A] §5TelveVio §7P ihlal kayıtları: §d{Speed=1}\n[A] §cOyuncu çevrimiçi değil.\n", run("as A telvevio info P", "as A telvevio info Nobody"));
        String unknown = "[console] §cBilinmeyen komut. /telvevio help\n";
        assertEquals(unknown + unknown + "[P] " + DENIED, run("telvevio info", "telvevio foo", "as P telvevio info P"));
    }
}
