/*
 * Defines the GarroDex custom payloads and binds each one to its handler through register.
 * Server-bound traffic goes to ServerInspectionManager: a ClientInfo report from any player, and
 * the four operator requests only after admin(ctx) accepts the sender. Client-bound payloads go to
 * ClientInspectionService for a scan request, or to GarroDexClient for player lists, inspection
 * views and alerts. Each payload has a Type whose id location puts under the mod id, and a
 * StreamCodec whose field order is the wire format.
 */
package xyz.garrodex.network;

import java.util.List;
import java.util.UUID;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import xyz.garrodex.GarroDex;
import xyz.garrodex.client.ClientInspectionService;
import xyz.garrodex.client.GarroDexClient;
import xyz.garrodex.server.ServerInspectionManager;

/**
 * Payloads exchanged between the GarroDex client and server, and their registration.
 *
 * <p>Server -> client: scan request, player list, inspect report, admin alert.
 * Client -> server: the client report and the four admin requests, which are served
 * only to operators (permission level 2).
 */
public final class GarroDexNet {
    private GarroDexNet() {}

    /** Operator permission level required by the admin requests and alerts. */
    public static final int ADMIN_LEVEL = 2;

    /**
     * Shared empty payload; its unit codec writes no bytes and decodes to this same instance, so
     * senders need not allocate one.
     */
    public static final RequestScan REQUEST_SCAN = RequestScan.INSTANCE;

    /**
     * Registers the client-bound types first, then the server-bound ones; each client-bound
     * handler ignores the context, and each server-bound one reads the sender from ctx.player().
     */
    public static void register(PayloadRegistrar registrar) {
        // --- Server -> client ---
        registrar.playToClient(RequestScan.TYPE, RequestScan.STREAM_CODEC,
                (p, ctx) -> ClientInspectionService.onScanRequested());
        // The player list and inspection payloads are passed whole to GarroDexClient, with the
        // context dropped.
        registrar.playToClient(PlayerListData.TYPE, PlayerListData.STREAM_CODEC,
                (p, ctx) -> GarroDexClient.onPlayerListData(p));
        registrar.playToClient(InspectData.TYPE, InspectData.STREAM_CODEC,
                (p, ctx) -> GarroDexClient.onInspectData(p));
        registrar.playToClient(AdminAlert.TYPE, AdminAlert.STREAM_CODEC,
                (p, ctx) -> GarroDexClient.onAdminAlert(p));

        // --- Client -> server ---
        registrar.playToServer(ClientInfo.TYPE, ClientInfo.STREAM_CODEC, (p, ctx) -> {
            // No permission check here: any ServerPlayer's report is accepted, while the handlers
            // below require ADMIN_LEVEL.
            if (ctx.player() instanceof ServerPlayer sp) ServerInspectionManager.get().onClientReport(sp, p);
        });
        registrar.playToServer(RequestPlayerList.TYPE, RequestPlayerList.STREAM_CODEC, (p, ctx) -> {
            // null means the sender is below level 2 or not a ServerPlayer; the request is then
            // dropped without any reply.
            ServerPlayer admin = admin(ctx);
            if (admin != null) ServerInspectionManager.get().sendPlayerList(admin);
        });
        registrar.playToServer(RequestInspect.TYPE, RequestInspect.STREAM_CODEC, (p, ctx) -> {
            ServerPlayer admin = admin(ctx);
            // The target is named as the client sent it, not by UUID; a name with no match is left
            // to sendInspection.
            if (admin != null) ServerInspectionManager.get().sendInspection(admin, p.playerName());
        });
        registrar.playToServer(AddToAllowlist.TYPE, AddToAllowlist.STREAM_CODEC, (p, ctx) -> {
            ServerPlayer admin = admin(ctx);
            // The whole payload goes on, so the manager receives both the hash and the mod id.
            if (admin != null) ServerInspectionManager.get().addToAllowlist(admin, p);
        });
        registrar.playToServer(SetNotifications.TYPE, SetNotifications.STREAM_CODEC, (p, ctx) -> {
            ServerPlayer admin = admin(ctx);
            // Only the flag is passed, together with the operator who sent it.
            if (admin != null) ServerInspectionManager.get().setNotifications(admin, p.enabled());
        });
    }

    /** The sender when it is an operator; a lower player's request is ignored. */
    private static ServerPlayer admin(IPayloadContext ctx) {
        // hasPermissions(2) is true for levels 2, 3 and 4, so an operator at level 4 passes and a
        // level 0 player gets null.
        return ctx.player() instanceof ServerPlayer sp && sp.hasPermissions(ADMIN_LEVEL) ? sp : null;
    }

    /**
     * Puts every payload id in the mod's namespace, so "inspect" becomes GarroDex.MOD_ID followed
     * by ":inspect".
     */
    private static ResourceLocation location(String path) {
        return ResourceLocation.fromNamespaceAndPath(GarroDex.MOD_ID, path);
    }

    // --- Shared entries ---

    public record ModEntry(String id, String version, String sha256) {
        /**
         * Writes id, version and sha256 as length-prefixed UTF-8 strings in this order and reads
         * them back the same way; swapping two pairs changes the wire format on both sides, and a
         * null field cannot be encoded.
         */
        public static final StreamCodec<ByteBuf, ModEntry> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, ModEntry::id,
                ByteBufCodecs.STRING_UTF8, ModEntry::version,
                ByteBufCodecs.STRING_UTF8, ModEntry::sha256,
                ModEntry::new);
    }

    /**
     * The id and title of one selected resource pack, both sent as strings.
     */
    public record PackEntry(String id, String title) {
        public static final StreamCodec<ByteBuf, PackEntry> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, PackEntry::id,
                ByteBufCodecs.STRING_UTF8, PackEntry::title,
                PackEntry::new);
    }

    /**
     * flagCount and lastUpdate use variable-length encoding, so small values take fewer bytes;
     * firstFlag is always written, so a player with no flag still needs a non-null string there.
     */
    public record PlayerSummary(UUID uuid, String name, int flagCount, String firstFlag, long lastUpdate) {
        public static final StreamCodec<ByteBuf, PlayerSummary> STREAM_CODEC = StreamCodec.composite(
                UUIDUtil.STREAM_CODEC, PlayerSummary::uuid,
                ByteBufCodecs.STRING_UTF8, PlayerSummary::name,
                ByteBufCodecs.VAR_INT, PlayerSummary::flagCount,
                ByteBufCodecs.STRING_UTF8, PlayerSummary::firstFlag,
                ByteBufCodecs.VAR_LONG, PlayerSummary::lastUpdate,
                PlayerSummary::new);
    }

    // --- Server -> client ---

    /** Asks the client for a full inspection report. */
    public record RequestScan() implements CustomPacketPayload {
        public static final RequestScan INSTANCE = new RequestScan();
        public static final Type<RequestScan> TYPE = new Type<>(location("request_scan"));
        public static final StreamCodec<RegistryFriendlyByteBuf, RequestScan> STREAM_CODEC = StreamCodec.unit(INSTANCE);

        @Override
        public Type<RequestScan> type() { return TYPE; }
    }

    public record PlayerListData(List<PlayerSummary> players, boolean notificationsEnabled)
            implements CustomPacketPayload {
        public static final Type<PlayerListData> TYPE = new Type<>(location("player_list"));
        /**
         * The ByteBuf codec of PlayerSummary fits here because RegistryFriendlyByteBuf is a
         * ByteBuf; the list goes as its size followed by each summary, then one boolean.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, PlayerListData> STREAM_CODEC = StreamCodec.composite(
                PlayerSummary.STREAM_CODEC.apply(ByteBufCodecs.list()), PlayerListData::players,
                ByteBufCodecs.BOOL, PlayerListData::notificationsEnabled,
                PlayerListData::new);

        @Override
        public Type<PlayerListData> type() { return TYPE; }
    }

    /** One player's inspection view; {@code statuses} holds 0=allowed 1=unknown 2=denied per mod. */
    public record InspectData(String targetName, List<ModEntry> mods, List<Integer> statuses,
                              List<String> packs, List<String> flags) implements CustomPacketPayload {
        public static final Type<InspectData> TYPE = new Type<>(location("inspect"));
        /**
         * statuses is encoded as its own list, apart from mods, so nothing on the wire ties status
         * i to mod i or checks that both lists have equal length; the sender must build them in
         * the same order.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, InspectData> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, InspectData::targetName,
                ModEntry.STREAM_CODEC.apply(ByteBufCodecs.list()), InspectData::mods,
                ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), InspectData::statuses,
                ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), InspectData::packs,
                ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), InspectData::flags,
                InspectData::new);

        @Override
        public Type<InspectData> type() { return TYPE; }
    }

    /** Alert for operators; {@code severity} is the ordinal of {@code SuspicionFlag.Severity}. */
    public record AdminAlert(int severity, String title, List<String> lines) implements CustomPacketPayload {
        public static final Type<AdminAlert> TYPE = new Type<>(location("admin_alert"));
        /**
         * Severity travels as a plain int, so nothing in this codec rejects values outside the
         * enum's range.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, AdminAlert> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, AdminAlert::severity,
                ByteBufCodecs.STRING_UTF8, AdminAlert::title,
                ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), AdminAlert::lines,
                AdminAlert::new);

        @Override
        public Type<AdminAlert> type() { return TYPE; }
    }

    // --- Client -> server ---

    /** The client's report: its mods and selected resource packs. */
    public record ClientInfo(List<ModEntry> mods, List<PackEntry> packs, boolean packChangeOnly)
            implements CustomPacketPayload {
        /**
         * Wire order is mods, then packs, then the packChangeOnly flag; decoding relies on the
         * same order.
         */
        public static final Type<ClientInfo> TYPE = new Type<>(location("client_info"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ClientInfo> STREAM_CODEC = StreamCodec.composite(
                ModEntry.STREAM_CODEC.apply(ByteBufCodecs.list()), ClientInfo::mods,
                PackEntry.STREAM_CODEC.apply(ByteBufCodecs.list()), ClientInfo::packs,
                ByteBufCodecs.BOOL, ClientInfo::packChangeOnly,
                ClientInfo::new);

        @Override
        public Type<ClientInfo> type() { return TYPE; }
    }

    /**
     * Carries no data; the unit codec sends only the payload id.
     */
    public record RequestPlayerList() implements CustomPacketPayload {
        public static final RequestPlayerList INSTANCE = new RequestPlayerList();
        public static final Type<RequestPlayerList> TYPE = new Type<>(location("request_player_list"));
        public static final StreamCodec<RegistryFriendlyByteBuf, RequestPlayerList> STREAM_CODEC =
                StreamCodec.unit(INSTANCE);

        @Override
        public Type<RequestPlayerList> type() { return TYPE; }
    }

    /**
     * The target is identified by name only.
     */
    public record RequestInspect(String playerName) implements CustomPacketPayload {
        public static final Type<RequestInspect> TYPE = new Type<>(location("request_inspect"));
        public static final StreamCodec<RegistryFriendlyByteBuf, RequestInspect> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, RequestInspect::playerName,
                RequestInspect::new);

        @Override
        public Type<RequestInspect> type() { return TYPE; }
    }

    /**
     * sha256 is written before modId, and both must be non-null to encode.
     */
    public record AddToAllowlist(String sha256, String modId) implements CustomPacketPayload {
        public static final Type<AddToAllowlist> TYPE = new Type<>(location("add_to_allowlist"));
        public static final StreamCodec<RegistryFriendlyByteBuf, AddToAllowlist> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, AddToAllowlist::sha256,
                ByteBufCodecs.STRING_UTF8, AddToAllowlist::modId,
                AddToAllowlist::new);

        @Override
        public Type<AddToAllowlist> type() { return TYPE; }
    }

    public record SetNotifications(boolean enabled) implements CustomPacketPayload {
        public static final Type<SetNotifications> TYPE = new Type<>(location("set_notifications"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SetNotifications> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, SetNotifications::enabled,
                SetNotifications::new);

        @Override
        public Type<SetNotifications> type() { return TYPE; }
    }
}
