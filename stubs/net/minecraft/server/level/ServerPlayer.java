// Stand-in for Minecraft 1.21.1, which no registry here serves: only what GarroDex and the stand-in start use.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    /** A bot is online with no client: what the server sends it is printed. */
    private final boolean bot;

    public ServerPlayer(MinecraftServer server, GameProfile gameProfile, int permissionLevel, boolean bot) {
        super(gameProfile, permissionLevel);
        this.server = server;
        this.bot = bot;
    }

    public boolean isBot() {
        return bot;
    }

    /**
     * Prints rather than sending, unlike Minecraft, which sends it to the player's client.
     */
    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        if (bot) System.out.println("[" + getGameProfile().getName() + "] chat: " + message.getString().replaceAll("§.", ""));
        else super.displayClientMessage(message, overlay);
    }
}
