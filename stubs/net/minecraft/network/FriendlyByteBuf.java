// Stand-in for Minecraft 1.21.1, which no registry here serves: only what GarroDex and the stand-in start use.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;

/** A ByteBuf over {@code source}, as the game's is. */
@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    /**
     * Keeps its own read and write indices, unlike Minecraft's, whose reads and writes move the
     * source's.
     */
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
