// Stand-in for Minecraft 1.21.1, which no registry here serves: only what GarroDex and the stand-in start use.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players)
            if (player.getGameProfile().getName().equalsIgnoreCase(name)) return player;
        return null;
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players)
            if (player.getUUID().equals(id)) return player;
        return null;
    }

    /**
     * Only adds the player to the list here, unlike Minecraft, whose placeNewPlayer also takes the
     * connection and logs the player into the world.
     */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
    }
}
