package xyz.garrodex;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

/** A game folder made for one test, holding the built mod, and the stand-in game started on it. */
final class Game {
    final Path dir;

    Game(Path dir) throws IOException {
        this.dir = dir;
        Files.createDirectories(dir.resolve("mods"));
        Files.copy(Path.of("target/garrodex-1.3.0.jar"), dir.resolve("mods/garrodex-1.3.0.jar"));
    }

    /** A mod jar holding only its neoforge.mods.toml, one [[mods]] entry per id, each at version 1.0. */
    Path mod(String jarName, String... modIds) throws IOException {
        Path jar = dir.resolve("mods/" + jarName + ".jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            out.putNextEntry(new JarEntry("META-INF/neoforge.mods.toml"));
            for (String id : modIds) out.write(("[[mods]]\nmodId=\"" + id + "\"\nversion=\"1.0\"\n").getBytes(UTF_8));
        }
        return jar;
    }

    void write(String path, String text) throws IOException {
        Files.createDirectories(dir.resolve(path).getParent());
        Files.writeString(dir.resolve(path), text);
    }

    String read(String path) throws IOException {
        return Files.readString(dir.resolve(path));
    }

    /** The stored state of an offline-mode player. */
    String state(String name) throws IOException {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8));
        return read("world/garrodex/state/" + id + ".json");
    }

    /** Starts the game as player Dev (an operator when {@code op}), types the lines and quit; returns the console. */
    String run(boolean op, String... lines) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.minecraft.client.main.Main", "--gameDir", dir.toString()));
        if (op) command.add("--op");
        Process game = new ProcessBuilder(command).redirectErrorStream(true).start();
        try (Writer in = new OutputStreamWriter(game.getOutputStream(), UTF_8)) {
            for (String line : lines) in.write(line + "\n");
            in.write("quit\n");
        }
        String console = new String(game.getInputStream().readAllBytes(), UTF_8);
        assertTrue(game.waitFor(60, TimeUnit.SECONDS), console);
        return console;
    }

    static String sha256(Path file) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file)));
    }

    static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }
}
