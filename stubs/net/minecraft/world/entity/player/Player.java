// Stand-in for Minecraft 1.21.1, which no registry here serves: only what GarroDex and the stand-in start use.
package net.minecraft.world.entity.player;

import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;

public abstract class Player {
    private final GameProfile gameProfile;
    private final int permissionLevel;

    protected Player(GameProfile gameProfile, int permissionLevel) {
        this.gameProfile = gameProfile;
        this.permissionLevel = permissionLevel;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public UUID getUUID() {
        return gameProfile.getId();
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    /** Chat shown to the local player goes to the console. */
    public void displayClientMessage(Component message, boolean overlay) {
        System.out.println("[CHAT] " + message.getString().replaceAll("§.", ""));
    }
}
