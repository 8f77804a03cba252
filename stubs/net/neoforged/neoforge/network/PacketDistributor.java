// Stand-in for NeoForge 21.1, which no registry here serves: only what GarroDex and the stand-in start use.
package net.neoforged.neoforge.network;

import java.util.Map;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.network.registration.PayloadRegistrar.Registration;

/**
 * Each payload is encoded with its registered codec into a buffer, decoded from it, and handed to the
 * receiving side's handler on the game thread; a bot, having no client, gets it printed.
 */
public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft mc = Minecraft.getInstance();
        // This needs the integrated server, with the local player on it, where NeoForge sends over
        // the client's connection to whatever server it joined.
        ServerPlayer sender = mc.getSingleplayerServer().getPlayerList().getPlayer(mc.player.getUUID());
        send(PayloadRegistrar.TO_SERVER, sender, null, payload, payloads);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // Any target that is not a bot reaches the local client's handler here, where NeoForge
        // sends to that player's own connection.
        send(PayloadRegistrar.TO_CLIENT, Minecraft.getInstance().player, player, payload, payloads);
    }

    private static void send(Map<ResourceLocation, Registration<?>> handlers, Player receiver, ServerPlayer target,
                             CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliver(handlers, receiver, target, payload);
        for (CustomPacketPayload p : payloads) deliver(handlers, receiver, target, p);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(Map<ResourceLocation, Registration<?>> handlers,
                                                               Player receiver, ServerPlayer target,
                                                               CustomPacketPayload payload) {
        Registration<T> registration = (Registration<T>) handlers.get(payload.type().id());
        if (registration == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(buffer, (T) payload);
        T received = registration.codec().decode(buffer);
        if (target != null && target.isBot()) {
            System.out.println("[" + target.getGameProfile().getName() + "] received " + received);
            return;
        }
        Minecraft.getInstance().execute(() -> registration.handler().handle(received, () -> receiver));
    }
}
