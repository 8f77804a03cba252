package xyz.garrodex.server.allowlist;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.neoforged.fml.loading.FMLPaths;

import xyz.garrodex.GarroDex;

/**
 * Gestor de la lista blanca de mods autorizados, por hash SHA-256 y por ID.
 * Persiste en {@code config/garrodex/mod_allowlist.json} (servidor o cliente).
 */
public final class ModAllowlistManager {

    /**
     * Single shared instance. Every public method except generateOnClient locks on it, so reload,
     * lookups and save never interleave.
     */
    private static final ModAllowlistManager INSTANCE = new ModAllowlistManager();

    public static ModAllowlistManager get() {
        return INSTANCE;
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** Forma del JSON en disco. */
    public static final class Allowlist {
        public List<String> allowed_hashes = new ArrayList<>();
        /** IDs de mod autorizados. */
        public List<String> allowed_mod_ids = new ArrayList<>();
        /** Hashes denegados (opcional). */
        public List<String> denied_hashes = new ArrayList<>();
        /** IDs de mod denegados (opcional). */
        public List<String> denied_mod_ids = new ArrayList<>();
        /** pack_ids permitidos (opcional). */
        public List<String> allowed_pack_ids = new ArrayList<>();
    }

    private Allowlist allowlist = new Allowlist();
    private java.nio.file.Path loadedFrom;
    /** true si el fichero no se pudo leer: save() no lo sobrescribe. */
    private boolean unreadable;

    private ModAllowlistManager() {
    }

    /** Recarga la lista desde {@code config/garrodex/mod_allowlist.json}. */
    public synchronized void reload() {
        // Must match the path used by save and generateOnClient, or a reload would not see what
        // they wrote.
        java.nio.file.Path file = FMLPaths.CONFIGDIR.get()
                .resolve("garrodex")
                .resolve("mod_allowlist.json");
        // Built apart and swapped in only after a successful parse, so a failed reload keeps the
        // previous in-memory lists.
        Allowlist freshList = new Allowlist();
        try {
            java.nio.file.Files.createDirectories(file.getParent());
            if (java.nio.file.Files.isRegularFile(file)) {
                String json = java.nio.file.Files.readString(file);
                // Compatibilidad: acepta tanto el formato antiguo (array plano
                // de hashes) como el nuevo objeto con todas las listas.
                Object parsed = GSON.fromJson(json, Object.class);
                // A top-level JSON array is read as allowed hashes only. Non-string and blank
                // entries are dropped.
                if (parsed instanceof List<?> legacy) {
                    for (Object o : legacy) {
                        if (o instanceof String s && !s.isBlank()) {
                            freshList.allowed_hashes.add(s);
                        }
                    }
                } else {
                    // Fields missing from the JSON keep the empty-list defaults. Fields given as
                    // explicit null are replaced below, so the lookups never see a null list.
                    Allowlist loaded = GSON.fromJson(json,
                            TypeToken.get(Allowlist.class).getType());
                    // An empty file parses to null and leaves freshList empty.
                    if (loaded != null) {
                        freshList = loaded;
                        if (freshList.allowed_hashes == null) {
                            freshList.allowed_hashes = new ArrayList<>();
                        }
                        if (freshList.allowed_mod_ids == null) {
                            freshList.allowed_mod_ids = new ArrayList<>();
                        }
                        if (freshList.denied_hashes == null) {
                            freshList.denied_hashes = new ArrayList<>();
                        }
                        if (freshList.denied_mod_ids == null) {
                            freshList.denied_mod_ids = new ArrayList<>();
                        }
                        if (freshList.allowed_pack_ids == null) {
                            freshList.allowed_pack_ids = new ArrayList<>();
                        }
                    }
                }
                this.loadedFrom = file;
            } else {
                this.loadedFrom = null;
            }
        } catch (Exception e) {
            // Any parse or I/O failure lands here, including JSON whose root is not an object or
            // array. unreadable then blocks save until a later reload succeeds.
            GarroDex.LOGGER.error("GarroDex: failed loading allowlist {}", file, e);
            this.unreadable = true;
            return;
        }
        this.unreadable = false;
        this.allowlist = freshList;
        GarroDex.LOGGER.info("GarroDex: loaded mod allowlist with {} authorized SHA-256 hash(es) from {}",
                freshList.allowed_hashes.size(), loadedFrom != null ? loadedFrom.toString() : "<missing>");
    }

    /** true si no hay ningún hash ni ningún modId autorizado. */
    public synchronized boolean isEmpty() {
        // Denied and pack-id lists are ignored here, so a file with only denials still counts as
        // empty.
        return allowlist.allowed_hashes.isEmpty() && allowlist.allowed_mod_ids.isEmpty();
    }

    /** true si el hash o el ID están en la lista de denegados. */
    public synchronized boolean isDenied(String sha256, String modId) {
        return allowlist.denied_hashes.contains(sha256) || allowlist.denied_mod_ids.contains(modId);
    }

    /** true si el hash SHA-256 indicado consta como autorizado. */
    public synchronized boolean isAuthorized(String sha256) {
        return allowlist.allowed_hashes.contains(sha256);
    }

    /** true si el modId indicado consta como autorizado. */
    public synchronized boolean isKnownModId(String modId) {
        return allowlist.allowed_mod_ids.contains(modId);
    }

    /** Copia del conjunto de pack_ids permitidos. */
    public synchronized Set<String> allowedPackIds() {
        // A copy, so callers cannot change the loaded list. Duplicate pack_ids collapse into one.
        return new HashSet<>(allowlist.allowed_pack_ids);
    }

    /** Añade un hash a la lista autorizada y persiste. Devuelve true si fue añadido. */
    public synchronized boolean addAllowedHash(String sha256) {
        if (sha256 == null || sha256.isBlank() || allowlist.allowed_hashes.contains(sha256)) {
            return false;
        }
        allowlist.allowed_hashes.add(sha256);
        // Clears any denial so the value is not both allowed and denied afterwards.
        allowlist.denied_hashes.remove(sha256);
        // While unreadable, this only changes memory, and the next successful reload discards it.
        save();
        return true;
    }

    /** Añade un modId a la lista autorizada y persiste. Devuelve true si fue añadido. */
    public synchronized boolean addAllowedModId(String modId) {
        if (modId == null || modId.isBlank() || allowlist.allowed_mod_ids.contains(modId)) {
            return false;
        }
        allowlist.allowed_mod_ids.add(modId);
        allowlist.denied_mod_ids.remove(modId);
        save();
        return true;
    }

    // ── E/S en disco ─────────────────────────────────────────────────────────

    private void save() {
        java.nio.file.Path file = FMLPaths.CONFIGDIR.get().resolve("garrodex").resolve("mod_allowlist.json");
        // Keeps a file that failed to parse from being overwritten by whatever is in memory.
        if (unreadable) {
            GarroDex.LOGGER.error("GarroDex: not saving over unreadable allowlist {}", file);
            return;
        }
        try {
            java.nio.file.Files.createDirectories(file.getParent());
            java.nio.file.Files.writeString(file, GSON.toJson(allowlist));
            this.loadedFrom = file;
        } catch (IOException e) {
            GarroDex.LOGGER.error("GarroDex: failed saving allowlist {}", file, e);
        }
    }

    // ── Generación en el cliente ─────────────────────────────────────────────

    /**
     * Escribe en el cliente una lista blanca nueva con los hashes y los IDs de
     * mod indicados, sobrescribiendo el fichero existente.
     */
    public static void generateOnClient(List<String> hashes, List<String> modIds) {
        // Static and independent of INSTANCE. It ignores unreadable, and memory keeps the old
        // lists until reload. Null arguments throw before anything is written.
        Allowlist newList = new Allowlist();
        newList.allowed_hashes.addAll(hashes);
        newList.allowed_mod_ids.addAll(modIds);
        java.nio.file.Path file = FMLPaths.CONFIGDIR.get().resolve("garrodex").resolve("mod_allowlist.json");
        try {
            java.nio.file.Files.createDirectories(file.getParent());
            java.nio.file.Files.writeString(file, GSON.toJson(newList));
            GarroDex.LOGGER.info("GarroDex: allowlist generated at {}", file);
        } catch (IOException e) {
            GarroDex.LOGGER.error("GarroDex: failed writing client allowlist {}", file, e);
        }
    }

    /** Número de hashes autorizados cargados. */
    public synchronized int allowedHashCount() {
        return allowlist.allowed_hashes.size();
    }
}
