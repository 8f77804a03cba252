package xyz.garrodex.server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import xyz.garrodex.GarroDex;
import xyz.garrodex.alert.AdminNotifier;
import xyz.garrodex.network.GarroDexNet.AddToAllowlist;
import xyz.garrodex.network.GarroDexNet.ClientInfo;
import xyz.garrodex.network.GarroDexNet.InspectData;
import xyz.garrodex.network.GarroDexNet.ModEntry;
import xyz.garrodex.network.GarroDexNet.PackEntry;
import xyz.garrodex.network.GarroDexNet.PlayerListData;
import xyz.garrodex.network.GarroDexNet.PlayerSummary;
import xyz.garrodex.server.allowlist.ModAllowlistManager;
import xyz.garrodex.server.state.PlayerStateStorage;

/**
 * Central server-side inspection engine.
 *
 * <p>Inspection is <b>event-driven</b>: it runs when a client report arrives.
 *
 * <p>Each client report is checked, in this order:
 * <ol>
 *   <li><b>Denylist check</b> — every mod's sha256 (and mod id) is tested
 *       against the denylist. A deny hit raises a HIGH severity flag.</li>
 *   <li><b>Allowlist check</b> — when an allowlist is configured, mods are
 *       flagged if their sha256 is not on it, and resource packs are flagged
 *       if their id is not on it.</li>
 *   <li><b>Change detection</b> — the report is diffed against the player's
 *       last-known server state: new mods, removed mods, and resource packs
 *       that appeared or were deactivated since the last session.</li>
 * </ol>
 */
public final class ServerInspectionManager {
    private static final ServerInspectionManager INSTANCE = new ServerInspectionManager();

    public static ServerInspectionManager get() {
        return INSTANCE;
    }

    private ServerInspectionManager() {
    }

    /**
     * Called on server start. Reloads the allowlist and notifier settings and
     * warms up the player state storage.
     */
    public void boot(MinecraftServer server) {
        ModAllowlistManager.get().reload();
        AdminNotifier.load();
        PlayerStateStorage.get().allStates(server);
        GarroDex.LOGGER.info("GarroDex: inspection engine ready (event-driven)");
    }

    /**
     * Handles a client's {@code ClientInfo} report: runs the inspection,
     * stores the new snapshot and notifies admins of any flags.
     */
    public void onClientReport(ServerPlayer player, ClientInfo report) {
        String name = player.getGameProfile().getName();
        ModAllowlistManager allowlist = ModAllowlistManager.get();
        List<SuspicionFlag> flags = new ArrayList<>();

        // A pack-change-only report skips the deny/allow checks.
        if (!report.packChangeOnly()) {
            // 1) Strongest check first: hard denylist by both sha256 and id.
            // Denied mods are flagged per entry; mods missing from the
            // allowlist are flagged once per hash.
            Set<String> seenAllowDeviations = new HashSet<>();
            for (ModEntry mod : report.mods()) {
                if (allowlist.isDenied(mod.sha256(), mod.id())) {
                    flags.add(new SuspicionFlag(SuspicionFlag.Type.UNKNOWN_MOD, SuspicionFlag.Severity.HIGH,
                            mod.id() + " " + mod.version() + " is DENIED by the allowlist"));
                    // A denied mod gets only its HIGH flag, never a second not-allowlisted flag.
                    // Denied mods are flagged once per report entry, so two copies of the same jar
                    // give two flags.
                    continue;
                }
                // Mods with an empty sha256 are never flagged here, and an empty allowlist turns
                // this check off. The set add comes last, so only hashes that actually fail are
                // recorded; a repeated failing hash adds no second flag.
                if (!mod.sha256().isEmpty() && !allowlist.isEmpty() && !allowlist.isAuthorized(mod.sha256())
                        && seenAllowDeviations.add(mod.sha256())) {
                    flags.add(new SuspicionFlag(SuspicionFlag.Type.UNKNOWN_MOD, SuspicionFlag.Severity.WARN,
                            mod.id() + " " + mod.version() + " (sha256 " + shortHash(mod.sha256())
                                    + "... not allowlisted)"));
                }
            }

            // 2) Allowlist enforcement for resource packs by pack id.
            Set<String> allowedPacks = allowlist.allowedPackIds();
            // An empty pack allowlist turns pack enforcement off, so no pack is flagged.
            if (!allowedPacks.isEmpty()) {
                for (PackEntry pack : report.packs()) {
                    if (!allowedPacks.contains(pack.id())) {
                        flags.add(new SuspicionFlag(SuspicionFlag.Type.SUSPICIOUS_PACK, SuspicionFlag.Severity.WARN,
                                "resource pack not allowlisted: " + packDisplayName(pack.id(), report)));
                    }
                }
            }
        }

        // 3) Change detection vs. previous server-side state.
        PlayerStateStorage storage = PlayerStateStorage.get();
        var previous = storage.stateOf(player.server, player.getUUID(), name);

        // Identity is the sha256 if known, else the mod id.
        List<PlayerStateStorage.ModData> modData = new ArrayList<>();
        List<String> modKeys = new ArrayList<>();
        for (ModEntry mod : report.mods()) {
            PlayerStateStorage.ModData d = new PlayerStateStorage.ModData();
            d.id = mod.id();
            d.version = mod.version();
            d.sha256 = mod.sha256();
            modData.add(d);
            // This key format must match keysOf exactly. If the two differ, every mod shows as
            // both removed and added on the next report.
            modKeys.add(mod.sha256().isEmpty() ? "id:" + mod.id() : mod.sha256());
        }

        // A lastUpdate of 0 means there is no earlier snapshot. A first report only sets the
        // baseline and raises no change flags.
        if (previous.lastUpdate > 0) {
            // Detect mod + resource-pack changes since the last session.
            Set<String> prevMods = new HashSet<>(keysOf(previous.mods));
            // Sets collapse duplicate keys, so two jars with the same hash count as one mod in the
            // diff.
            Set<String> nowMods = new HashSet<>(modKeys);
            // New mods.
            for (String key : nowMods) {
                if (!prevMods.contains(key)) {
                    flags.add(new SuspicionFlag(SuspicionFlag.Type.MOD_ADDED, SuspicionFlag.Severity.WARN,
                            "mod added since last session: " + displayNameOf(key, report)));
                }
            }
            // Removed mods.
            for (String key : prevMods) {
                if (!nowMods.contains(key)) {
                    // Removed mods are named from the stored snapshot, because they are no longer
                    // in the report.
                    flags.add(new SuspicionFlag(SuspicionFlag.Type.MOD_REMOVED, SuspicionFlag.Severity.INFO,
                            "mod removed since last session: " + displayNameOf(key, previous.mods)));
                }
            }
            // Detect resource-pack changes.
            Set<String> prevPacks = new HashSet<>(idsOf(previous.packs));
            Set<String> nowPacks = new HashSet<>(idsOfFromReport(report));
            // Packs that appeared (activated since last session).
            for (String id : nowPacks) {
                if (!prevPacks.contains(id)) {
                    flags.add(new SuspicionFlag(SuspicionFlag.Type.PACK_ADDED, SuspicionFlag.Severity.INFO,
                            "resource pack activated: " + packDisplayName(id, report)));
                }
            }
            // Packs that vanished (deactivated or deleted since last session).
            for (String id : prevPacks) {
                if (!nowPacks.contains(id)) {
                    flags.add(new SuspicionFlag(SuspicionFlag.Type.PACK_REMOVED, SuspicionFlag.Severity.INFO,
                            "resource pack deactivated: " + packDisplayName(id, previous.packs)));
                }
            }
        }

        // 4) Persist the latest snapshot + computed flags, regardless of flags.
        // A pack-change-only report adds its flags to those of the last full report.
        List<String> lastFlags = new ArrayList<>(report.packChangeOnly() ? previous.lastFlags : List.of());
        // A full report replaces the stored flag list. A pack-change-only report appends to the
        // flags already stored.
        flags.forEach(f -> lastFlags.add(f.describe()));
        // The diff above must finish before this call, since the stored snapshot then holds the
        // current report.
        storage.updateState(player.server, player.getUUID(), name, modData, toPackData(report));
        storage.setLastFlags(player.server, player.getUUID(), lastFlags);

        // 5) Notify admins of any flags; a clean full report is only logged
        // to the server console.
        if (!flags.isEmpty()) {
            AdminNotifier.notifyAdmins(player.server, name, flags);
        } else if (!report.packChangeOnly()) {
            // A pack-change-only report with no flags logs nothing.
            GarroDex.LOGGER.info("GarroDex: player '{}' passed inspection (identical state)", name);
        }
    }

    /**
     * Build the player list for the admin GUI and push it to
     * {@code admin}. Combines currently-online players with any remembered
     * players so offline players can still be reviewed.
     */
    public void sendPlayerList(ServerPlayer admin) {
        PlayerStateStorage storage = PlayerStateStorage.get();
        List<PlayerSummary> rows = new ArrayList<>();
        Set<UUID> added = new HashSet<>();
        // Online players go first, so their rows use the live name. The set then keeps remembered
        // entries from duplicating them.
        for (ServerPlayer online : admin.server.getPlayerList().getPlayers()) {
            var s = storage.stateOf(admin.server, online.getUUID(), online.getGameProfile().getName());
            rows.add(toRow(online.getUUID(), s));
            added.add(online.getUUID());
        }
        for (Map.Entry<UUID, PlayerStateStorage.State> e : storage.allStates(admin.server).entrySet()) {
            // Set.add returns false for a UUID already listed, so each player appears once.
            if (added.add(e.getKey())) {
                rows.add(toRow(e.getKey(), e.getValue()));
            }
        }
        // Sort most-flagged first.
        rows.sort((a, b) -> Integer.compare(b.flagCount(), a.flagCount()));
        PacketDistributor.sendToPlayer(admin, new PlayerListData(rows, AdminNotifier.isEnabled()));
    }

    private PlayerSummary toRow(UUID uuid, PlayerStateStorage.State s) {
        // The first entry is the earliest flag stored. For a full report, deny and allowlist flags
        // come before change flags.
        String first = s.lastFlags.isEmpty() ? "" : s.lastFlags.get(0);
        return new PlayerSummary(uuid, s.name, s.lastFlags.size(), first, s.lastUpdate);
    }

    /**
     * Build the inspection view for one player and push it to {@code admin}.
     * Works for online and offline players (offline are resolved by name).
     */
    public void sendInspection(ServerPlayer admin, String targetName) {
        // The online lookup uses the exact name. The fallback matches ignoring case and returns
        // the first stored name that matches.
        ServerPlayer online = admin.server.getPlayerList().getPlayerByName(targetName);
        UUID uuid;
        if (online != null) {
            uuid = online.getUUID();
        } else {
            // Try to find a remembered player by name (best-effort).
            uuid = findRemembered(admin, targetName);
            if (uuid == null) {
                AdminNotifier.chat(admin, "§cGarroDex: unknown player '" + targetName + "'.");
                return;
            }
        }
        var s = PlayerStateStorage.get().stateOf(admin.server, uuid, targetName);

        // Derive a per-mod status (0=OK 1=unknown 2=denied) using the
        // allowlist manager — the same inputs as the report checks.
        List<ModEntry> mods = new ArrayList<>();
        List<Integer> statuses = new ArrayList<>();
        ModAllowlistManager allowlist = ModAllowlistManager.get();
        for (PlayerStateStorage.ModData m : s.mods) {
            mods.add(new ModEntry(m.id, m.version, m.sha256));
            int status;
            if (allowlist.isDenied(m.sha256, m.id)) {
                status = 2; // denied
            } else if (allowlist.isEmpty()) {
                status = 0; // no allowlist configured → everything OK
            } else if (!m.sha256.isEmpty() ? allowlist.isAuthorized(m.sha256) : allowlist.isKnownModId(m.id)) {
                status = 0; // allowlisted (by hash if known, else by id)
            } else {
                status = 1; // not on allowlist
            }
            statuses.add(status);
        }
        List<String> packs = new ArrayList<>();
        for (PlayerStateStorage.PackData pack : s.packs) {
            // Shown as "title (id)" when a title exists, otherwise as the bare id.
            packs.add(pack.title.isEmpty() ? pack.id : pack.title + " §7(" + pack.id + ")");
        }
        List<String> flags = new ArrayList<>(s.lastFlags);

        PacketDistributor.sendToPlayer(admin, new InspectData(s.name, mods, statuses, packs, flags));
    }

    private UUID findRemembered(ServerPlayer admin, String name) {
        for (Map.Entry<UUID, PlayerStateStorage.State> e :
                PlayerStateStorage.get().allStates(admin.server).entrySet()) {
            if (e.getValue().name.equalsIgnoreCase(name)) {
                return e.getKey();
            }
        }
        return null;
    }

    /**
     * Add a mod's hash and/or id to the server allowlist and send an info
     * notification when it changed.
     */
    public void addToAllowlist(ServerPlayer admin, AddToAllowlist payload) {
        ModAllowlistManager allowlist = ModAllowlistManager.get();
        boolean changed = false;
        // Blank fields are skipped. |= does not short-circuit, so both adds run when both fields
        // are set.
        if (!payload.sha256().isBlank()) {
            changed |= allowlist.addAllowedHash(payload.sha256());
        }
        if (!payload.modId().isBlank()) {
            changed |= allowlist.addAllowedModId(payload.modId());
        }
        AdminNotifier.chat(admin, changed
                ? "§aGarroDex: added to server allowlist."
                : "§eGarroDex: already allowlisted.");
        // The notice names the mod id when one is given, otherwise the first 12 characters of the
        // hash.
        if (changed) {
            // Report allowlist edits via an info notification.
            AdminNotifier.sendInfo(admin.server, admin,
                    "GarroDex allowlist", admin.getGameProfile().getName()
                            + " allowlisted "
                            + (payload.modId().isBlank() ? "hash " + shortHash(payload.sha256()) + "..." : payload.modId()));
        }
    }

    /** Enable or disable global alerts. */
    public void setNotifications(ServerPlayer admin, boolean enabled) {
        AdminNotifier.setEnabled(enabled);
        AdminNotifier.chat(admin, enabled
                ? "§aGarroDex: notifications ENABLED."
                : "§eGarroDex: notifications DISABLED.");
        // Refresh the GUI so its status line reflects the toggle.
        sendPlayerList(admin);
    }

    // ── helpers ───────────────────────────────────────────────────────────

    private static String shortHash(String hash) {
        // A 64-character hex digest becomes its first 12 characters; anything 12 characters or
        // shorter is returned unchanged.
        return hash.length() <= 12 ? hash : hash.substring(0, 12);
    }

    private static List<String> keysOf(List<PlayerStateStorage.ModData> mods) {
        List<String> keys = new ArrayList<>();
        for (PlayerStateStorage.ModData m : mods) {
            keys.add(m.sha256.isEmpty() ? "id:" + m.id : m.sha256);
        }
        return keys;
    }

    private static List<String> idsOf(List<PlayerStateStorage.PackData> packs) {
        List<String> out = new ArrayList<>();
        for (PlayerStateStorage.PackData p : packs) out.add(p.id);
        return out;
    }

    private static List<String> idsOfFromReport(ClientInfo report) {
        List<String> ids = new ArrayList<>();
        for (PackEntry pack : report.packs()) {
            ids.add(pack.id());
        }
        return ids;
    }

    /** Copy id and title of each reported pack into the stored form. */
    private static List<PlayerStateStorage.PackData> toPackData(ClientInfo report) {
        List<PlayerStateStorage.PackData> out = new ArrayList<>();
        for (PackEntry pack : report.packs()) {
            PlayerStateStorage.PackData d = new PlayerStateStorage.PackData();
            d.id = pack.id();
            d.title = pack.title();
            out.add(d);
        }
        return out;
    }

    private static String displayNameOf(String key, ClientInfo report) {
        // An "id:" key has no hash, so the prefix is stripped: "id:foo" becomes "foo".
        if (key.startsWith("id:")) return key.substring(3);
        for (ModEntry mod : report.mods()) {
            if (key.equals(mod.sha256())) return mod.id() + " " + mod.version();
        }
        // Reached when no reported mod has this hash; the shortened hash is shown instead.
        return "sha256 " + shortHash(key) + "...";
    }

    private static String displayNameOf(String key, List<PlayerStateStorage.ModData> remembered) {
        if (key.startsWith("id:")) return key.substring(3);
        for (PlayerStateStorage.ModData mod : remembered) {
            if (key.equals(mod.sha256)) return mod.id + " " + mod.version;
        }
        return "sha256 " + shortHash(key) + "...";
    }

    /** Resolve a pack id to its title from the given report, falling back to
     *  the id itself when the pack is not in the report or has no title. */
    private static String packDisplayName(String id, ClientInfo report) {
        for (PackEntry pack : report.packs()) {
            if (pack.id().equals(id)) {
                return pack.title().isEmpty() ? id : pack.title();
            }
        }
        return id;
    }

    /** Resolve a remembered pack id to its stored title, falling back to the id. */
    private static String packDisplayName(String id, List<PlayerStateStorage.PackData> remembered) {
        for (PlayerStateStorage.PackData pack : remembered) {
            if (pack.id.equals(id)) {
                return pack.title.isEmpty() ? id : pack.title;
            }
        }
        return id;
    }
}
