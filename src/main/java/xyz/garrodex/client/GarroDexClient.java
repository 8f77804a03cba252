/*
 * Wires the mod into the client: a client command set, a resource-reload hook that asks
 * ClientInspectionService to recheck packs, receivers that turn server packets into screens, chat
 * lines and toasts, and small helpers that send requests to the server. Every receiver defers its
 * work to the client thread via Minecraft.execute before touching screens or the player. The
 * Management screen must be open before its data arrives, because player-list data is only handed
 * to that screen while it is showing.
 */
package xyz.garrodex.client;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.common.NeoForge;

import xyz.garrodex.GarroDex;
import xyz.garrodex.client.gui.GarroDexInspectScreen;
import xyz.garrodex.client.gui.GarroDexManagementScreen;
import xyz.garrodex.client.toast.GarroDexToast;
import xyz.garrodex.command.ClientCommands;
import xyz.garrodex.network.GarroDexNet;

/**
 * Client-side glue: client-command registration, packet receivers that drive the
 * inspect and Management GUIs, and client -> server send helpers. Only used on the
 * physical client.
 */
public final class GarroDexClient {
    private GarroDexClient() {}

    /** Called once from the mod constructor on the client. */
    public static void init(IEventBus modBus) {
        // Commands register on the game event bus, while reload listeners are a mod-bus event,
        // hence the two buses.
        NeoForge.EVENT_BUS.addListener(GarroDexClient::onRegisterClientCommands);
        modBus.addListener(GarroDexClient::onRegisterReloadListeners);
        GarroDex.LOGGER.info("GarroDex client glue initialized");
    }

    private static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        ClientCommands.register(event.getDispatcher());
    }

    /** Each resource reload may have changed the selected packs: let the inspection service check. */
    private static void onRegisterReloadListeners(RegisterClientReloadListenersEvent event) {
        // Runs after every resource reload, including ones not caused by a pack change; the
        // service filters those out by comparing pack ids.
        event.registerReloadListener((ResourceManagerReloadListener) resourceManager ->
                ClientInspectionService.onResourcePacksMaybeChanged());
    }

    // --- Packet receivers ---

    /** Server -> client: scan data for the Management screen. */
    public static void onPlayerListData(GarroDexNet.PlayerListData data) {
        net.minecraft.client.Minecraft.getInstance().execute(() -> {
            var s = net.minecraft.client.Minecraft.getInstance().screen;
            // Data arriving after the screen was closed or replaced is dropped.
            if (s instanceof GarroDexManagementScreen m) m.acceptData(data);
        });
    }

    /** Server -> client: inspect report. */
    public static void onInspectData(GarroDexNet.InspectData data) {
        // Replaces whatever screen is currently open.
        net.minecraft.client.Minecraft.getInstance().execute(() ->
                net.minecraft.client.Minecraft.getInstance()
                        .setScreen(new GarroDexInspectScreen(data)));
    }

    /** Server -> client: admin alert (chat + toast). */
    public static void onAdminAlert(GarroDexNet.AdminAlert alert) {
        net.minecraft.client.Minecraft.getInstance().execute(() -> {
            var mc = net.minecraft.client.Minecraft.getInstance();
            // Chat lines need a player, but the toast below is pushed even without one.
            if (mc.player != null) {
                mc.player.displayClientMessage(
                        Component.literal("[GarroDex] " + alert.title())
                                .withStyle(ChatFormatting.GOLD), false);
                for (String line : alert.lines())
                    mc.player.displayClientMessage(Component.literal("  " + line), false);
            }
            String first = alert.lines().isEmpty() ? "" : alert.lines().get(0);
            // The toast shows only the first line plus a count of the rest, e.g. three lines give
            // the first one followed by " (+2 more)"; no lines give an empty message.
            GarroDexToast.push(alert.severity(), alert.title(),
                    first + (alert.lines().size() > 1 ? " (+" + (alert.lines().size() - 1) + " more)" : ""));
        });
    }

    // --- Client -> server send helpers ---

    public static void openManagement() {
        var mc = net.minecraft.client.Minecraft.getInstance();
        // The screen opens before the request goes out so that the reply finds it showing in
        // onPlayerListData.
        mc.setScreen(new GarroDexManagementScreen());
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                GarroDexNet.RequestPlayerList.INSTANCE);
    }

    public static void requestRefresh() {
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                GarroDexNet.RequestPlayerList.INSTANCE);
    }

    public static void requestInspect(String playerName) {
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new GarroDexNet.RequestInspect(playerName));
    }

    public static void addToAllowlist(String sha256, String modId) {
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new GarroDexNet.AddToAllowlist(sha256, modId));
    }

    public static void setNotifications(boolean enabled) {
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new GarroDexNet.SetNotifications(enabled));
    }

    /** True when the local player has operator permission level 2. */
    public static boolean isAdminClient() {
        var mc = net.minecraft.client.Minecraft.getInstance();
        // Reflects the permission level the client currently knows for its own player.
        return mc.player != null && mc.player.hasPermissions(GarroDexNet.ADMIN_LEVEL);
    }
}
