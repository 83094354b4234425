// Stand-in for Minecraft's StreamCodec (the game is not served by any registry).
package net.minecraft.network.codec;

public interface StreamCodec<B, V> {
    V decode(B buffer);

    void encode(B buffer, V value);

    @FunctionalInterface
    interface Decoder<B, V> {
        V decode(B buffer);
    }

    @FunctionalInterface
    interface MemberEncoder<B, V> {
        void encode(V value, B buffer);
    }
}
