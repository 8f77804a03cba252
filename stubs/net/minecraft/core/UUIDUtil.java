// Stand-in for Minecraft 1.21.1, which no registry here serves: only what GarroDex and the stand-in start use.
package net.minecraft.core;

import java.util.UUID;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class UUIDUtil {
    public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = StreamCodec.of(
            (buffer, id) -> buffer.writeLong(id.getMostSignificantBits()).writeLong(id.getLeastSignificantBits()),
            buffer -> new UUID(buffer.readLong(), buffer.readLong()));

    private UUIDUtil() {}
}
