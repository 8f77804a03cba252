// Stand-in for Minecraft 1.21.1, which no registry here serves: only what GarroDex and the stand-in start use.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** The local player as the source of a client command: feedback goes to its chat. */
public class CommandSourceStack {
    private final Player player;

    public CommandSourceStack(Player player) {
        this.player = player;
    }

    /**
     * Shown unstyled, unlike Minecraft, which colours failures red.
     */
    public void sendFailure(Component message) {
        player.displayClientMessage(message, false);
    }
}
