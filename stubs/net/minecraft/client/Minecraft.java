// Stand-in for Minecraft 1.21.1, which no registry here serves: only what GarroDex and the stand-in start use.
package net.minecraft.client;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

/** The client, hosting the integrated server; its thread is the stand-in's loop. */
public class Minecraft implements Executor {
    /**
     * A fixed GUI size here; in the game it follows the window size and GUI scale.
     */
    public static final int GUI_WIDTH = 427, GUI_HEIGHT = 240;
    private static Minecraft instance;

    public final Font font = new Font();
    public Screen screen;
    public LocalPlayer player;
    private final ToastComponent toasts = new ToastComponent(this);
    private final PackRepository resourcePackRepository;
    private final MinecraftServer singleplayerServer;
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final ResourceManager resourceManager = new ResourceManager() {};
    private final List<PreparableReloadListener> reloadListeners = new ArrayList<>();

    public Minecraft(Path gameDirectory) {
        instance = this;
        resourcePackRepository = new PackRepository(gameDirectory.resolve("resourcepacks"));
        singleplayerServer = new MinecraftServer(gameDirectory.resolve("world"));
    }

    public static Minecraft getInstance() {
        return instance;
    }

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs what was handed to the client thread until nothing more has come for a short while. */
    public void runTasks() throws InterruptedException {
        // Runs queued tasks until none arrives within 250 ms; the game instead runs its queue on
        // every frame.
        for (Runnable task; (task = tasks.poll(250, TimeUnit.MILLISECONDS)) != null; ) {
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
            System.out.println("[SCREEN] " + screen.getTitle().getString());
        }
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public PackRepository getResourcePackRepository() {
        return resourcePackRepository;
    }

    public List<PreparableReloadListener> getReloadListeners() {
        return reloadListeners;
    }

    /** Reloads the resources of the selected packs: runs each reload listener. */
    public void reloadResourcePacks() {
        // Only ResourceManagerReloadListener instances run here, at once on this thread; the game
        // reloads asynchronously and returns a future.
        for (PreparableReloadListener listener : reloadListeners)
            if (listener instanceof ResourceManagerReloadListener l) l.onResourceManagerReload(resourceManager);
    }

    public ToastComponent getToasts() {
        return toasts;
    }
}
