// Stand-in for Minecraft's CustomPacketPayload (the game is not served by any registry).
package net.minecraft.network.protocol.common.custom;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /**
     * The buffer type B has no bound here, where the game requires a Netty ByteBuf.
     */
    static <B, T extends CustomPacketPayload> StreamCodec<B, T> codec(
            StreamCodec.MemberEncoder<B, T> encoder,
            StreamCodec.Decoder<B, T> decoder
    ) {
        return new StreamCodec<>() {
            @Override
            public T decode(B buffer) {
                return decoder.decode(buffer);
            }

            @Override
            public void encode(B buffer, T value) {
                encoder.encode(value, buffer);
            }
        };
    }

    record Type<T extends CustomPacketPayload>(Identifier id) {
    }
}
