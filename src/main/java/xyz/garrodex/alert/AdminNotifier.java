/*
 * Keeps one on/off switch for operator alerts, loaded from and saved to a JSON file under the
 * config directory, and turns suspicion flags into console warnings plus AdminAlert packets for
 * online operators. The switch only gates the packets: notifyAdmins logs to the console before
 * checking it, and sendInfo and chat never consult it.
 */
package xyz.garrodex.alert;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;

import xyz.garrodex.GarroDex;
import xyz.garrodex.network.GarroDexNet;
import xyz.garrodex.server.SuspicionFlag;

/**
 * Settings controller for admin notifications (persisted to
 * {@code config/garrodex/settings.json}).
 */
public final class AdminNotifier {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE = "garrodex/settings.json";

    /**
     * volatile so a value written by setEnabled on one thread is seen by readers on another; stays
     * enabled until load finds a file that says otherwise.
     */
    private static volatile boolean notificationsEnabled = true;

    private AdminNotifier() {}

    public static void load() {
        Path file = FMLPaths.CONFIGDIR.get().resolve(FILE);
        try {
            if (Files.isRegularFile(file)) {
                Settings s = GSON.fromJson(Files.readString(file), Settings.class);
                // A null parse result, as from an empty file, leaves the current value; any read
                // or parse error is logged and also keeps it.
                if (s != null) notificationsEnabled = s.notificationsEnabled;
            }
        } catch (Exception e) {
            GarroDex.LOGGER.warn("GarroDex: failed reading settings ({})", e.toString());
        }
    }

    public static boolean isEnabled() { return notificationsEnabled; }

    public static void setEnabled(boolean value) {
        // The in-memory value changes before the write, so if saving fails the new setting still
        // holds until the next restart and load.
        notificationsEnabled = value;
        Path file = FMLPaths.CONFIGDIR.get().resolve(FILE);
        try {
            Files.createDirectories(file.getParent());
            Settings settings = new Settings();
            settings.notificationsEnabled = value;
            Files.writeString(file, GSON.toJson(settings));
        } catch (IOException e) {
            GarroDex.LOGGER.warn("GarroDex: failed saving settings ({})", e.toString());
        }
        GarroDex.LOGGER.info("GarroDex: admin notifications {}", value ? "ENABLED" : "DISABLED");
    }

    private static final class Settings {
        public boolean notificationsEnabled = true;
    }

    /** Console-log + broadcast a flag event to every online operator. */
    public static void notifyAdmins(MinecraftServer server, String playerName, List<SuspicionFlag> flags) {
        GarroDex.LOGGER.warn("GarroDex: player '{}' flagged with {} issue(s):", playerName, flags.size());
        for (SuspicionFlag f : flags)
            GarroDex.LOGGER.warn("  - {}", f.describe());

        if (!notificationsEnabled) return;

        int severity = 0;
        // Severity is the highest ordinal among the flags, e.g. ordinals 0, 2 and 1 give 2; an
        // empty list gives 0.
        for (SuspicionFlag f : flags) severity = Math.max(severity, f.severity().ordinal());
        List<String> lines = flags.stream().map(SuspicionFlag::describe).toList();
        var alert = new GarroDexNet.AdminAlert(severity, "GarroDex: " + playerName, lines);

        for (ServerPlayer admin : server.getPlayerList().getPlayers()) {
            if (admin.hasPermissions(GarroDexNet.ADMIN_LEVEL))
                PacketDistributor.sendToPlayer(admin, alert);
        }
    }

    /** Info-only alert to every operator except {@code except}. Not written to the console. */
    public static void sendInfo(MinecraftServer server, ServerPlayer except, String title, String line) {
        var alert = new GarroDexNet.AdminAlert(0, title, List.of(line));
        for (ServerPlayer admin : server.getPlayerList().getPlayers()) {
            // A null except matches nobody, so every operator receives the alert.
            if (admin.hasPermissions(GarroDexNet.ADMIN_LEVEL) && admin != except)
                PacketDistributor.sendToPlayer(admin, alert);
        }
    }

    public static void chat(ServerPlayer player, String text) {
        // false shows the text in chat rather than the action bar.
        player.displayClientMessage(Component.literal(text), false);
    }
}
