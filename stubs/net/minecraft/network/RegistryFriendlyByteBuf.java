// Stand-in for Minecraft 1.21.1, which no registry here serves: only what GarroDex and the stand-in start use.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    /**
     * Holds no registry access, unlike Minecraft's, which takes one beside the buffer.
     */
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
