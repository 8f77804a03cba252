// Stand-in for Minecraft 1.21.1, which no registry here serves: only what GarroDex and the stand-in start use.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;

/** The integrated server of the world in {@code <gameDir>/world}. */
public class MinecraftServer {
    private final Path worldDir;
    private final PlayerList playerList = new PlayerList();

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Path getWorldPath(LevelResource resource) {
        return worldDir.resolve(resource.getId()).normalize();
    }
}
