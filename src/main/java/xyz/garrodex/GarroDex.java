package xyz.garrodex;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import xyz.garrodex.client.GarroDexClient;
import xyz.garrodex.network.GarroDexNet;

/**
 * Mod entry point for the unified GarroDex artifact (dedicated server + client).
 *
 * <p>Registers networking, boots the server-side inspection manager once the server has started,
 * and asks every player that logs in for an inspection report.
 *
 * <p>On the CLIENT side it additionally initializes {@code GarroDexClient}.
 */
@Mod(GarroDex.MOD_ID)
public final class GarroDex {

    public static final String MOD_ID = "garrodex";
    public static final Logger LOGGER = LogManager.getLogger("GarroDex");

    public GarroDex(IEventBus modBus, ModContainer container) {
        // --- Common (both sides) ---
        modBus.addListener(this::onRegisterPayloads);
        // Login and server lifecycle events are posted on the game event bus, not the mod bus, so
        // they are registered here.
        NeoForge.EVENT_BUS.addListener(this::onServerStarted);
        NeoForge.EVENT_BUS.addListener(this::onPlayerLoggedIn);

        // --- Client-only bootstrap (GarroDexClient is loaded only on a physical client) ---
        if (FMLEnvironment.dist.isClient()) {
            // Takes the mod bus because resource reload listener registration is a mod-bus event.
            GarroDexClient.init(modBus);
        }

        LOGGER.info("GarroDex v{} initializing on NeoForge 1.21.1 (event-driven, no periodic scans)...",
                "1.3.0");
    }

    private void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // Version string for this mod's payload channel; both sides register their payloads
        // against it.
        GarroDexNet.register(event.registrar("1"));
    }

    private void onServerStarted(ServerStartedEvent event) {
        // Booted only after the server has fully started, since the manager needs the running
        // server instance.
        xyz.garrodex.server.ServerInspectionManager.get().boot(event.getServer());
    }

    private void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // The pattern binds the server-side player that sendToPlayer requires.
        if (event.getEntity() instanceof ServerPlayer sp) {
            // Ask the client once for its report.
            PacketDistributor.sendToPlayer(sp, GarroDexNet.REQUEST_SCAN);
            LOGGER.info("GarroDex: inspection requested for '{}'", sp.getGameProfile().getName());
        }
    }
}
