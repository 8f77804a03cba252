package xyz.garrodex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static xyz.garrodex.Game.count;
import static xyz.garrodex.Game.sha256;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of GarroDex, each run in the stand-in game the way players and operators use it. */
class GarroDexTest {
    private static final String DENY_CHEATMOD = "{\"denied_mod_ids\": [\"cheatmod\"]}";
    private static final String CHEATMOD_DENIED = "[HIGH] UNKNOWN_MOD: cheatmod 1.0 is DENIED by the allowlist";

    @TempDir
    Path dir;
    Game game;

    @BeforeEach
    void makeGame() throws Exception {
        game = new Game(dir);
    }

    @Test
    void startLoadsTheModAndBootsTheServer() throws Exception {
        String out = game.run(false);
        assertTrue(out.contains("GarroDex v1.3.0 initializing"), out);
        assertTrue(out.contains("loaded mod allowlist with 0 authorized SHA-256 hash(es) from <missing>"), out);
        assertTrue(out.contains("inspection engine ready"), out);
        assertTrue(Files.isDirectory(dir.resolve("world/garrodex/state")));
    }

    @Test
    void loginReportsEachModWithItsJarHashAndACleanReportIsOnlyLogged() throws Exception {
        Path jei = game.mod("jei", "jei");
        String out = game.run(false, "bot Admin", "join");
        assertTrue(out.contains("inspection requested for 'Dev'"), out);
        assertTrue(out.contains("player 'Dev' passed inspection"), out);
        assertFalse(out.contains("AdminAlert"), out);
        String state = game.state("Dev");
        assertTrue(state.contains("\"sha256\": \"" + sha256(jei) + "\""), state);
        assertTrue(state.contains("\"id\": \"vanilla\""), state);
    }

    @Test
    void reportChecksDenyAllowlistAndPacks() throws Exception {
        Path jei = game.mod("jei", "jei");
        game.mod("cheatmod", "cheatmod");
        game.mod("twins", "twin_a", "twin_b");
        game.write("config/garrodex/mod_allowlist.json", "{\"allowed_hashes\": [\"" + sha256(jei) + "\"],"
                + " \"allowed_mod_ids\": null, \"denied_mod_ids\": [\"cheatmod\"], \"allowed_pack_ids\": [\"file/x\"]}");
        String out = game.run(false, "join");
        assertTrue(out.contains("flagged with 4 issue(s)"), out);
        assertTrue(out.contains(CHEATMOD_DENIED), out);
        assertEquals(1, count(out, "[WARN] UNKNOWN_MOD: twin_"), out);
        assertTrue(out.contains("[WARN] UNKNOWN_MOD: garrodex 1.3.0 (sha256 "), out);
        assertFalse(out.contains("UNKNOWN_MOD: jei"), out);
        assertTrue(out.contains("[WARN] SUSPICIOUS_PACK: resource pack not allowlisted: Default"), out);
    }

    @Test
    void legacyAllowlistIsAFlatArrayOfHashes() throws Exception {
        Path jei = game.mod("jei", "jei");
        game.write("config/garrodex/mod_allowlist.json", "[\"" + sha256(jei) + "\"]");
        String out = game.run(false, "join");
        assertTrue(out.contains("loaded mod allowlist with 1 authorized SHA-256 hash(es)"), out);
        assertTrue(out.contains("flagged with 1 issue(s)"), out);
        assertTrue(out.contains("[WARN] UNKNOWN_MOD: garrodex 1.3.0"), out);
    }

    @Test
    void rejoinAfterChangesFlagsModsAndPacksAddedAndRemoved() throws Exception {
        Path jei = game.mod("jei", "jei");
        game.run(false, "join");
        Files.delete(jei);
        game.mod("newmod", "newmod");
        game.write("resourcepacks/Extra.zip", "");
        String out = game.run(false, "packs file/Extra.zip", "join");
        assertTrue(out.contains("flagged with 4 issue(s)"), out);
        assertTrue(out.contains("[WARN] MOD_ADDED: mod added since last session: newmod 1.0"), out);
        assertTrue(out.contains("[INFO] MOD_REMOVED: mod removed since last session: jei 1.0"), out);
        assertTrue(out.contains("[INFO] PACK_ADDED: resource pack activated: Extra.zip"), out);
        assertTrue(out.contains("[INFO] PACK_REMOVED: resource pack deactivated: Default"), out);
        assertTrue(game.state("Dev").contains("newmod"));
    }

    @Test
    void packChangeInGameIsReportedOnceWithoutTheModChecks() throws Exception {
        game.mod("cheatmod", "cheatmod");
        game.write("config/garrodex/mod_allowlist.json", DENY_CHEATMOD);
        game.write("resourcepacks/Extra.zip", "");
        String out = game.run(false, "bot Admin", "packs vanilla", "join", "packs vanilla file/Extra.zip",
                "packs vanilla file/Extra.zip");
        assertEquals(2, count(out, "GarroDex: player 'Dev' flagged with 1 issue(s):"), out);
        assertEquals(1, count(out, CHEATMOD_DENIED + "]]"), out);
        assertTrue(out.contains("[Admin] received AdminAlert[severity=0, title=GarroDex: Dev,"
                + " lines=[[INFO] PACK_ADDED: resource pack activated: Extra.zip]]"), out);
        assertTrue(game.state("Dev").contains(CHEATMOD_DENIED), game.state("Dev"));
    }

    @Test
    void alertsReachOperatorsOnlyAsChatAndASeverityToast() throws Exception {
        game.mod("cheatmod", "cheatmod");
        game.write("config/garrodex/mod_allowlist.json", DENY_CHEATMOD);
        String out = game.run(false, "bot Admin", "join");
        assertTrue(out.contains("[Admin] received AdminAlert[severity=2, title=GarroDex: Dev, lines=["
                + CHEATMOD_DENIED + "]]"), out);
        assertFalse(out.contains("[CHAT]") || out.contains("[TOAST]"), out);

        Path shot = dir.resolve("alert.png");
        out = game.run(true, "join", "shot " + shot);
        assertTrue(out.contains("[CHAT] [GarroDex] GarroDex: Dev\n[CHAT]   " + CHEATMOD_DENIED), out);
        assertTrue(out.contains("[TOAST] GarroDex: Dev | [HIGH] UNKNOWN_MOD: cheatmod 1.0 is DENIED"), out);
        BufferedImage image = ImageIO.read(shot.toFile());
        boolean red = false;
        for (int x = 0; x < image.getWidth(); x++)
            red |= (image.getRGB(x, 30) & 0xFFFFFF) == 0xFF5555;
        assertTrue(red, "the toast of a HIGH flag is red");
    }

    @Test
    void garrodexCommandOpensManagementForOperatorsOnly() throws Exception {
        String out = game.run(false, "join", "/garrodex");
        assertTrue(out.contains("[CHAT] GarroDex: this command is for operators."), out);
        assertFalse(out.contains("[SCREEN]"), out);
        out = game.run(true, "join", "/garrodex");
        assertTrue(out.contains("[SCREEN] GarroDex - Player Inspection"), out);
    }

    @Test
    void managementScreenListsMostFlaggedFirstAndRefreshesInspectsScrollsCloses() throws Exception {
        game.mod("cheatmod", "cheatmod");
        game.write("config/garrodex/mod_allowlist.json", DENY_CHEATMOD);
        String out = game.run(true, "bot Admin", "join", "/garrodex", "shot " + dir.resolve("list.png"),
                "click 100 68", "click 170 195", "shot " + dir.resolve("inspect.png"), "/garrodex",
                "bot B1", "bot B2", "bot B3", "bot B4", "bot B5", "bot B6", "bot B7", "bot B8", "click 100 195",
                "scroll 200 80 -1", "shot " + dir.resolve("scrolled.png"), "click 280 220", "click 100 68");
        assertTrue(out.contains("  Dev\n  1 flag(s)\n  Admin\n  clean\n"), out);
        assertTrue(out.contains("  Players (10) - flags since last session:"), out);
        assertFalse(out.contains("_warmup"), out);
        assertTrue(out.contains("  Inspecting: Admin"), out);
        assertTrue(out.contains("  B7\n  clean\n  2-9 / "), out);
        assertTrue(out.endsWith("No screen is open\n"), out);
    }

    @Test
    void notificationsToggleIsSavedAndSilencesAlerts() throws Exception {
        game.mod("cheatmod", "cheatmod");
        game.write("config/garrodex/mod_allowlist.json", DENY_CHEATMOD);
        String out = game.run(true, "bot Admin", "join", "/garrodex", "click 270 195",
                "shot " + dir.resolve("off.png"), "leave", "join");
        assertTrue(out.contains("[CHAT] GarroDex: notifications DISABLED."), out);
        assertTrue(out.contains("  Notifications: OFF"), out);
        assertTrue(game.read("config/garrodex/settings.json").contains("\"notificationsEnabled\": false"));
        assertEquals(2, count(out, "flagged with 1 issue(s)"), out);
        assertEquals(1, count(out, "[Admin] received AdminAlert"), out);
        assertEquals(1, count(out, "[TOAST]"), out);

        out = game.run(true, "bot Admin", "join");
        assertTrue(out.contains("flagged with 1 issue(s)"), out);
        assertFalse(out.contains("AdminAlert") || out.contains("[TOAST]"), out);
    }

    @Test
    void generateAllowlistWritesTheLocalModsOnTheClient() throws Exception {
        Path jei = game.mod("jei", "jei");
        String out = game.run(true, "join", "/garrodex", "click 100 220");
        assertTrue(out.contains("[CHAT] [GarroDex] Hashing local mods and writing allowlist..."), out);
        assertTrue(out.contains("[CHAT] [GarroDex] Wrote config/garrodex/mod_allowlist.json (client)."), out);
        String allowlist = game.read("config/garrodex/mod_allowlist.json");
        assertTrue(allowlist.contains(sha256(jei)) && allowlist.contains("\"jei\""), allowlist);
        assertTrue(allowlist.contains(sha256(dir.resolve("mods/garrodex-1.3.0.jar"))), allowlist);
    }

    @Test
    void inspectScreenTagsModsAndAddToAllowlistUpdatesTheServer() throws Exception {
        Path jei = game.mod("jei", "jei");
        game.mod("cheatmod", "cheatmod");
        game.write("config/garrodex/mod_allowlist.json", "{\"allowed_hashes\": [\"" + sha256(jei) + "\"],"
                + " \"denied_mod_ids\": [\"cheatmod\"]}");
        String out = game.run(true, "bot Admin", "join", "/garrodex", "click 100 52", "click 170 195",
                "shot " + dir.resolve("before.png"), "click 100 111", "click 130 220", "shot " + dir.resolve("after.png"));
        String before = out.substring(0, out.indexOf("after.png"));
        assertTrue(before.contains("  Flags (2)\n    [HIGH] UNKNOWN_MOD: cheatmod"), before);
        assertTrue(before.contains("cheatmod 1.0 [denied]") && before.contains("jei 1.0 [allowed]"), before);
        assertTrue(before.contains("garrodex 1.3.0 [unknown]") && before.contains("Default (vanilla)"), before);

        assertTrue(out.contains("[CHAT] GarroDex: added to server allowlist."), out);
        assertTrue(out.contains("[Admin] received AdminAlert[severity=0, title=GarroDex allowlist,"
                + " lines=[Dev allowlisted garrodex]]"), out);
        assertEquals(1, count(out, "[TOAST]"), out);
        assertTrue(out.substring(out.indexOf("after.png")).contains("garrodex 1.3.0 [allowed]"), out);
        String allowlist = game.read("config/garrodex/mod_allowlist.json");
        assertTrue(allowlist.contains(sha256(dir.resolve("mods/garrodex-1.3.0.jar"))), allowlist);
        assertTrue(allowlist.contains("\"garrodex\""), allowlist);
    }
}
