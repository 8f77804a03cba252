/*
 * Gathers the client's loaded mods, with a SHA-256 of each mod's jar, and its selected resource
 * packs, then sends them to the server as a ClientInfo payload or feeds the hashes into local
 * allowlist generation. All collection runs on one background worker thread, and anything that
 * must touch the client, such as sending or callbacks, is handed back through Minecraft.execute.
 * Jar hashes are cached by path, size and modification time, so repeat scans only rehash changed
 * files. lastSentPackIds records what the last report contained, so reload signals with unchanged
 * packs send nothing.
 */
package xyz.garrodex.client;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;
import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.language.IModInfo;

import xyz.garrodex.GarroDex;
import xyz.garrodex.network.GarroDexNet;
import xyz.garrodex.server.allowlist.ModAllowlistManager;

/** Client-only: enumerates mods + selected resource packs + hashes jars. */
public final class ClientInspectionService {
    private ClientInspectionService() {}

    /** Single worker thread so scans cannot overlap simultaneously. */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "GarroDex-Inspector");
        // Daemon so a queued or running scan never keeps the JVM alive on shutdown.
        t.setDaemon(true);
        return t;
    });

    /**
     * An entry is valid only while the jar's size and modification time both still match.
     */
    private record CachedHash(long size, long mtime, String hash) {}
    private static final Map<String, CachedHash> HASH_CACHE = new ConcurrentHashMap<>();

    /** Last set of active pack ids we sent to the server (used to dedupe change-notifications). */
    private static volatile List<String> lastSentPackIds = List.of();

    // --- Trigger entry points ---

    /** Full scan: collects mods and selected packs and sends them as a complete report. */
    public static void onScanRequested() {
        runCollection(false);
    }

    /**
     * Lightweight pack-change signal. Hashes mods and re-sends only when the set of
     * selected pack ids actually changed since the last send.
     */
    public static void onResourcePacksMaybeChanged() {
        Minecraft mc = Minecraft.getInstance();
        // While not connected there is no server to report to, so the signal is ignored.
        if (mc.player == null || mc.getConnection() == null) return;   // only while in-game
        List<String> current = currentPackIds();
        // List equality is order-sensitive, so the same packs in a new order count as a change and
        // trigger a send.
        if (current.equals(lastSentPackIds)) return;
        runCollection(true);
    }

    /** Hash the local mod jars and write an allowlist; {@code onDone} runs on the client thread. */
    public static void generateAllowlistNow(Runnable onDone) {
        WORKER.execute(() -> {
            List<GarroDexNet.ModEntry> mods = collectMods();
            List<String> hashes = new ArrayList<>();
            List<String> ids = new ArrayList<>();
            for (GarroDexNet.ModEntry m : mods) {
                // Mods whose jar could not be hashed add no hash but still add their id, so the
                // two lists can differ in length.
                if (!m.sha256().isEmpty()) hashes.add(m.sha256());
                ids.add(m.id());
            }
            ModAllowlistManager.generateOnClient(hashes, ids);
            if (onDone != null) Minecraft.getInstance().execute(onDone);
        });
    }

    // --- Internals ---

    private static void runCollection(boolean packChangeOnly) {
        WORKER.execute(() -> {
            List<GarroDexNet.ModEntry> mods = collectMods();
            List<GarroDexNet.PackEntry> packs = currentPacks();
            // Updated on the worker before sending, so a later change check compares against what
            // this report contains.
            lastSentPackIds = packs.stream().map(GarroDexNet.PackEntry::id).toList();
            var payload = new GarroDexNet.ClientInfo(mods, packs, packChangeOnly);
            // The send is handed back to the client thread rather than made from the worker.
            Minecraft.getInstance().execute(() ->
                    net.neoforged.neoforge.network.PacketDistributor.sendToServer(payload));
        });
    }

    private static List<String> currentPackIds() {
        List<String> out = new ArrayList<>();
        for (GarroDexNet.PackEntry e : currentPacks()) out.add(e.id());
        return out;
    }

    private static List<GarroDexNet.PackEntry> currentPacks() {
        List<GarroDexNet.PackEntry> out = new ArrayList<>();
        try {
            Minecraft mc = Minecraft.getInstance();
            PackRepository repo = mc.getResourcePackRepository();
            for (String activeId : repo.getSelectedIds()) {
                // Falls back to the raw pack id when the pack is missing or its title is blank.
                String title = activeId;
                try {
                    Pack pack = repo.getPack(activeId);
                    if (pack != null) {
                        String t = pack.getTitle().getString();
                        if (t != null && !t.isBlank()) title = t;
                    }
                } catch (Throwable ignored) {
                    // Title lookup is cosmetic - never fail the whole scan for it.
                }
                out.add(new GarroDexNet.PackEntry(activeId, title));
            }
        } catch (Exception ignored) {
            // Return whatever was collected so far.
        }
        return out;
    }

    private static List<GarroDexNet.ModEntry> collectMods() {
        List<GarroDexNet.ModEntry> out = new ArrayList<>();
        try {
            ModList modList = ModList.get();
            for (IModInfo info : modList.getMods()) {
                String id = info.getModId();
                String version = String.valueOf(info.getVersion());
                // Mods packaged in the same jar resolve to the same path and so share one cache
                // entry and hash.
                String hash = hashOfModFile(modList, id);
                out.add(new GarroDexNet.ModEntry(id, version, hash));
            }
        } catch (Throwable t) {
            GarroDex.LOGGER.warn("GarroDex: mod collection failed: {}", t.toString());
        }
        return out;
    }

    private static String hashOfModFile(ModList modList, String modId) {
        try {
            IModFileInfo fileInfo = modList.getModFileById(modId);
            // An empty string means no hash; collectMods still keeps the mod, and allowlist
            // generation skips the empty value.
            if (fileInfo == null) return "";
            Path path = fileInfo.getFile().getFilePath();
            // A path that is not a regular file, such as a directory, yields no hash.
            if (path == null || !Files.isRegularFile(path)) return "";

            long size = Files.size(path);
            long mtime = Files.getLastModifiedTime(path).toMillis();
            String key = path.toAbsolutePath().toString();
            CachedHash cached = HASH_CACHE.get(key);
            if (cached != null && cached.size() == size && cached.mtime() == mtime) return cached.hash();

            String hash = sha256(path);
            HASH_CACHE.put(key, new CachedHash(size, mtime, hash));
            return hash;
        } catch (Throwable t) {
            // Any I/O or digest error degrades to the empty no-hash value instead of failing the
            // scan.
            return "";
        }
    }

    private static String sha256(Path file) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        try (InputStream in = Files.newInputStream(file)) {
            // Reads in 64 KiB chunks so large jars are never loaded whole.
            byte[] buf = new byte[65536];
            int read;
            while ((read = in.read(buf)) > 0) md.update(buf, 0, read);
        }
        StringBuilder sb = new StringBuilder(64);
        for (byte b : md.digest())
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        return sb.toString();
    }
}
