/*
 * Keeps each player's baseline (name, mods, packs, last flags, update time) in a concurrent map
 * keyed by UUID, backed by one pretty-printed JSON file per player under the world's
 * garrodex/state directory. stateOf loads a player's file lazily on first access and caches the
 * result, and updateState and setLastFlags change the cached State in place and then rewrite its
 * file. dir() ties the cache to one server instance: passing a different server recomputes the
 * directory and empties the cache, so every call should pass the running server.
 */
package xyz.garrodex.server.state;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

import xyz.garrodex.GarroDex;

/**
 * Persistencia del baseline POR JUGADOR y del último set de flags aplicado.
 * {world}/garrodex/state/<uuid>.json
 *
 * Esquema del JSON de baseline:
 * <pre>
 * {
 *   "name": "Steve",
 *   "mods": [{ "id": "...", "version": "...", "sha256": "..." }],
 *   "packs": [{ "id": "...", "title": "..." }],
 *   "lastFlags": ["..."],
 *   "lastUpdate": 0
 * }
 * </pre>
 */
public final class PlayerStateStorage {

    private static final PlayerStateStorage INSTANCE = new PlayerStateStorage();

    public static PlayerStateStorage get() {
        return INSTANCE;
    }

    private PlayerStateStorage() {
    }

    // ── Tipos del baseline ───────────────────────────────────────────────────

    public static final class State {
        public String name = "";
        public List<ModData> mods = new ArrayList<>();
        public List<PackData> packs = new ArrayList<>();
        public List<String> lastFlags = new ArrayList<>();
        public long lastUpdate = 0L;
    }

    public static final class ModData {
        public String id = "", version = "", sha256 = "";
    }

    public static final class PackData {
        public String id = "", title = "";
    }

    // ── Estado interno ───────────────────────────────────────────────────────

    private final Map<UUID, State> cache = new ConcurrentHashMap<>();
    private MinecraftServer boundServer;
    private Path stateDir;

    // ── API pública ──────────────────────────────────────────────────────────

    public State stateOf(MinecraftServer server, UUID uuid, String name) {
        Path dir = dir(server); // fuera de computeIfAbsent: dir() puede vaciar la caché
        // load runs only when the UUID is absent, so the given name matters only for a player
        // whose file is missing or unreadable; a cached entry keeps its own name.
        return cache.computeIfAbsent(uuid, k -> load(server, dir.resolve(uuid + ".json"), name));
    }

    public void updateState(MinecraftServer server, UUID uuid, String name,
                            List<ModData> mods, List<PackData> packs) {
        // The State returned is the shared cached object, so callers already holding it see the
        // new lists without fetching it again.
        State s = stateOf(server, uuid, name);
        s.name = name;
        s.mods = new ArrayList<>(mods);
        s.packs = new ArrayList<>(packs);
        // Stored as epoch milliseconds; 0 in the schema means the state was never updated.
        s.lastUpdate = System.currentTimeMillis();
        save(server, uuid, s);
    }

    public void setLastFlags(MinecraftServer server, UUID uuid, List<String> flags) {
        // Uses get rather than stateOf, so flags for a player with no cached State are dropped and
        // never written to disk.
        State s = cache.get(uuid);
        if (s != null) {
            s.lastFlags = new ArrayList<>(flags);
            save(server, uuid, s);
        }
    }

    public List<String> lastFlagsOf(MinecraftServer server, UUID uuid) {
        // With no file on disk, this caches a State with an empty name until updateState sets one.
        State s = stateOf(server, uuid, "");
        return new ArrayList<>(s.lastFlags);
    }

    public Map<UUID, State> allStates(MinecraftServer server) {
        dir(server); // vacía la caché si ha cambiado el servidor
        // Returns the live cache, not a copy, so callers iterate or modify the same map the
        // storage uses.
        return cache;
    }

    // ── E/S en disco ─────────────────────────────────────────────────────────

    private Path dir(MinecraftServer server) {
        // stateDir is null only before the first call, which forces the path to be resolved once
        // even if boundServer already matches.
        if (boundServer != server || stateDir == null) {
            stateDir = server.getWorldPath(LevelResource.ROOT)
                    .resolve("garrodex").resolve("state");
            try {
                Files.createDirectories(stateDir);
            } catch (IOException e) {
                // The path is still returned after a failure, so later saves fail individually and
                // log their own warnings.
                GarroDex.LOGGER.error("GarroDex: cannot create state directory {}", stateDir, e);
            }
            if (boundServer != server) {
                cache.clear();
                boundServer = server;
            }
        }
        return stateDir;
    }

    private State load(MinecraftServer server, Path file, String fallbackName) {
        State s = new State();
        s.name = fallbackName;
        if (Files.isRegularFile(file)) {
            try {
                State loaded = GSON.fromJson(Files.readString(file),
                        TypeToken.get(State.class).getType());
                if (loaded != null) {
                    s = loaded;
                    // Listas a null explícito en el JSON → se reemplazan por listas vacías
                    if (s.mods == null) s.mods = new ArrayList<>();
                    if (s.packs == null) s.packs = new ArrayList<>();
                    if (s.lastFlags == null) s.lastFlags = new ArrayList<>();
                }
            } catch (Exception e) {
                // The fresh State with the fallback name is used instead, and the next save
                // overwrites the unreadable file.
                GarroDex.LOGGER.warn("GarroDex: replaced unreadable baseline {} ({})", file, e.toString());
            }
        }
        return s;
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private void save(MinecraftServer server, UUID uuid, State s) {
        Path file = dir(server).resolve(uuid + ".json");
        try {
            // Rewrites the whole file from the in-memory State each time, so the file always
            // mirrors the cache.
            Files.writeString(file, GSON.toJson(s));
        } catch (IOException e) {
            GarroDex.LOGGER.warn("GarroDex: failed writing baseline {}", file, e);
        }
    }
}
