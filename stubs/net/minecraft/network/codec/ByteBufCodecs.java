// Stand-in for Minecraft 1.21.1, which no registry here serves: only what GarroDex and the stand-in start use.
package net.minecraft.network.codec;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import io.netty.buffer.ByteBuf;

public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(
            (buffer, value) -> writeVarLong(buffer, value & 0xFFFFFFFFL), buffer -> (int) readVarLong(buffer));
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(ByteBufCodecs::writeVarLong, ByteBufCodecs::readVarLong);
    /**
     * Unlike Minecraft, no 32767 length limit on write or read.
     */
    StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of((buffer, value) -> {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarLong(buffer, bytes.length);
        buffer.writeBytes(bytes);
    }, buffer -> buffer.readCharSequence((int) readVarLong(buffer), StandardCharsets.UTF_8).toString());

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return codec -> StreamCodec.of((buffer, list) -> {
            writeVarLong(buffer, list.size());
            for (V value : list) codec.encode(buffer, value);
        }, buffer -> {
            int size = (int) readVarLong(buffer);
            List<V> list = new ArrayList<>(size);
            for (int i = 0; i < size; i++) list.add(codec.decode(buffer));
            return list;
        });
    }

    private static void writeVarLong(ByteBuf buffer, long value) {
        while ((value & -128L) != 0) {
            buffer.writeByte((int) (value & 127) | 128);
            value >>>= 7;
        }
        buffer.writeByte((int) value);
    }

    /**
     * Unlike Minecraft, there is no cap of five bytes for a VarInt or ten for a VarLong.
     */
    private static long readVarLong(ByteBuf buffer) {
        long value = 0;
        int shift = 0;
        byte b;
        do {
            b = buffer.readByte();
            value |= (long) (b & 127) << shift;
            shift += 7;
        } while ((b & 128) != 0);
        return value;
    }
}
