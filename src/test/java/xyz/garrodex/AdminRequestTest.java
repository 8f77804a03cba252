package xyz.garrodex;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import xyz.garrodex.client.GarroDexClient;
import xyz.garrodex.network.GarroDexNet;

/**
 * The admin requests, sent as no screen sends them: by a player who is no operator, for unusual names, and with an
 * allowlist file that could not be read.
 */
class AdminRequestTest {

    private static final String UNREADABLE = "{\"allowed_mod_ids\": [\"jei\"]";

    @Test
    void requestsOfANonOperatorAreIgnoredAndAnOperatorIsAnsweredInChat(@TempDir Path dir) throws Exception {
        Path allowlist = dir.resolve("config/garrodex/mod_allowlist.json");
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, UTF_8));
        try {
            new Game(dir).mod("jei", "jei");
            Files.createDirectories(allowlist.getParent());
            Files.writeString(allowlist, UNREADABLE);
            Main main = new Main(dir, "Dev", false);
            main.line("bot Admin");
            main.line("join");
            Minecraft.getInstance().runTasks();

            GarroDexClient.requestRefresh();
            GarroDexClient.requestInspect("Dev");
            GarroDexClient.addToAllowlist("abc", "jei");
            GarroDexClient.setNotifications(false);
            Minecraft.getInstance().runTasks();
            assertFalse(out.toString(UTF_8).contains("[CHAT]") || out.toString(UTF_8).contains("[SCREEN]"));
            assertFalse(Files.exists(dir.resolve("config/garrodex/settings.json")));

            ServerPlayer admin = Minecraft.getInstance().getSingleplayerServer().getPlayerList().getPlayerByName("Admin");
            fromClientOf(admin, new GarroDexNet.RequestInspect("Nobody"));
            fromClientOf(admin, new GarroDexNet.AddToAllowlist("", "jei"));
            fromClientOf(admin, new GarroDexNet.AddToAllowlist("", "jei"));
        } finally {
            System.setOut(console);
        }
        String text = out.toString(UTF_8);
        assertTrue(text.contains("[Admin] chat: GarroDex: unknown player 'Nobody'."), text);
        assertTrue(text.contains("[Admin] chat: GarroDex: added to server allowlist.\n"
                + "[Admin] chat: GarroDex: already allowlisted."), text);
        assertEquals(UNREADABLE, Files.readString(allowlist));
    }

    /** Hands the payload to the server's registered handler, as sent by {@code player}'s client. */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void fromClientOf(ServerPlayer player, T payload) {
        ((PayloadRegistrar.Registration<T>) PayloadRegistrar.TO_SERVER.get(payload.type().id()))
                .handler().handle(payload, () -> player);
    }
}
