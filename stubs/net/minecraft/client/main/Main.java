// Stand-in for Minecraft 1.21.1's start, which no registry here serves: one process holding the client and an
// integrated server, as a player hosting a LAN world has. It loads the mods of <gameDir>/mods, posts what the loader
// and the game post, then reads typed lines (see the README).
package net.minecraft.client.main;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforgespi.language.IModInfo;

public class Main {
    private final Minecraft minecraft;
    private final MinecraftServer server;
    private final GameProfile profile;
    private final int permissionLevel;
    private final CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();
    /** The window, drawn at twice the GUI scale. */
    private final BufferedImage window = new BufferedImage(Minecraft.GUI_WIDTH * 2, Minecraft.GUI_HEIGHT * 2,
            BufferedImage.TYPE_INT_RGB);

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of("run");
        String username = "Dev";
        boolean op = false;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--gameDir" -> gameDir = Path.of(args[++i]);
                case "--username" -> username = args[++i];
                case "--op" -> op = true;
                // Unknown options throw here, whereas the game ignores options it does not
                // recognise; --op is not a game option.
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        Thread.currentThread().setName("Render thread");
        Configurator.setRootLevel(Level.INFO);
        Main main = new Main(gameDir, username, op);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Each typed line is acted on, then queued tasks run and one frame is drawn; the game
        // instead renders continuously.
        for (String line; (line = in.readLine()) != null && !line.strip().equals("quit"); ) {
            main.line(line.strip());
            main.minecraft.runTasks();
            main.frame();
        }
        System.exit(0);
    }

    public Main(Path gameDir, String username, boolean op) throws Exception {
        profile = new GameProfile(offlineId(username), username);
        permissionLevel = op ? 4 : 0;
        FMLPaths.loadAbsolutePaths(gameDir);
        minecraft = new Minecraft(FMLPaths.GAMEDIR.get());
        server = minecraft.getSingleplayerServer();
        IEventBus modBus = BusBuilder.builder().build();
        constructMods(ModList.load(FMLPaths.MODSDIR.get()), modBus);
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterClientReloadListenersEvent(minecraft.getReloadListeners()));
        minecraft.reloadResourcePacks();
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));
        // The integrated server counts as started at launch, before anyone joins; the game starts
        // it only when a world is opened.
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        minecraft.runTasks();
    }

    /** Constructs each mod's {@code @Mod} class, as the loader does. */
    private static void constructMods(ModList mods, IEventBus modBus) throws Exception {
        List<URL> jars = new ArrayList<>();
        for (IModInfo mod : mods.getMods())
            jars.add(mods.getModFileById(mod.getModId()).getFile().getFilePath().toUri().toURL());
        ClassLoader loader = new URLClassLoader(jars.toArray(URL[]::new), Main.class.getClassLoader());
        for (IModInfo mod : mods.getMods()) {
            System.out.println("Loading mod " + mod.getModId() + " " + mod.getVersion());
            try (ZipFile jar = new ZipFile(mods.getModFileById(mod.getModId()).getFile().getFilePath().toFile())) {
                for (ZipEntry entry : Collections.list(jar.entries())) {
                    String name = entry.getName();
                    if (!name.endsWith(".class") || name.contains("-")) continue;
                    Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader);
                    Mod annotation = type.getAnnotation(Mod.class);
                    // Only a constructor taking exactly (IEventBus, ModContainer) is used, so a
                    // @Mod class without one fails start-up; the loader also accepts other
                    // parameter sets.
                    if (annotation != null && annotation.value().equals(mod.getModId()))
                        type.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, new ModContainer());
                }
            }
        }
    }

    private static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Does what one typed line says (see the README). */
    public void line(String line) throws Exception {
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "" -> { }
            case "join" -> join();
            case "leave" -> leave();
            case "bot" -> logIn(new ServerPlayer(server, new GameProfile(offlineId(words[1]), words[1]), 4, true));
            case "click" -> {
                if (minecraft.screen == null) System.out.println("No screen is open");
                else minecraft.screen.mouseClicked(Double.parseDouble(words[1]), Double.parseDouble(words[2]), 0);
            }
            case "scroll" -> {
                if (minecraft.screen == null) System.out.println("No screen is open");
                else minecraft.screen.mouseScrolled(Double.parseDouble(words[1]), Double.parseDouble(words[2]), 0,
                        Double.parseDouble(words[3]));
            }
            case "shot" -> shot(Path.of(words[1]));
            case "packs" -> {
                minecraft.getResourcePackRepository().setSelected(Arrays.asList(words).subList(1, words.length));
                System.out.println("Selected resource packs: " + minecraft.getResourcePackRepository().getSelectedIds());
                minecraft.reloadResourcePacks();
            }
            default -> {
                if (line.startsWith("/")) command(line.substring(1));
                else System.out.println("Unknown line: " + line);
            }
        }
    }

    private void join() {
        if (minecraft.player != null) {
            System.out.println("Already in the world");
            return;
        }
        minecraft.player = new LocalPlayer(profile, permissionLevel, new ClientPacketListener());
        logIn(new ServerPlayer(server, profile, permissionLevel, false));
    }

    private void logIn(ServerPlayer player) {
        server.getPlayerList().placeNewPlayer(player);
        System.out.println(player.getGameProfile().getName() + " joined the game");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    private void leave() {
        server.getPlayerList().remove(server.getPlayerList().getPlayer(profile.getId()));
        minecraft.player = null;
        minecraft.setScreen(null);
        System.out.println(profile.getName() + " left the game");
    }

    /** A chat line: the chat screen takes the place of any open screen, runs the command and closes. */
    private void command(String input) {
        if (minecraft.player == null) {
            System.out.println("Join the world first");
            return;
        }
        try {
            clientCommands.execute(input, new CommandSourceStack(minecraft.player));
        } catch (CommandSyntaxException e) {
            minecraft.player.displayClientMessage(Component.literal(e.getMessage()), false);
        }
        minecraft.setScreen(null);
    }

    /** Renders a frame, as the game does continually: the open screen, then the toasts. */
    private GuiGraphics frame() {
        Graphics2D graphics = window.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        graphics.scale(2, 2);
        GuiGraphics guiGraphics = new GuiGraphics(graphics, Minecraft.GUI_WIDTH);
        guiGraphics.fill(0, 0, Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT, 0xFF4A6B8A);
        if (minecraft.screen != null) minecraft.screen.render(guiGraphics, -1, -1, 0);
        // A toast is removed only when a frame draws it, and frames come only after typed lines,
        // so an expired toast stays listed until the next line.
        minecraft.getToasts().render(guiGraphics);
        return guiGraphics;
    }

    /** Saves a frame as a PNG and prints the text drawn on it. */
    private void shot(Path file) throws Exception {
        GuiGraphics frame = frame();
        ImageIO.write(window, "png", file.toFile());
        System.out.println("[SHOT] " + file);
        for (String text : frame.drawn) System.out.println("  " + text);
    }
}
