/*
 * Carries one player's skin over the network as a custom payload: the player UUID, a hash string,
 * a model name and the raw PNG bytes. CODEC pairs write with read, so both must keep the same
 * field order, and a decoded payload never holds nulls.
 */
package com.torvavia.rimskin.network.payload;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record SkinSyncPayload(
        UUID playerId,
        String hash,
        String model,
        byte[] png
) implements CustomPacketPayload {

    /**
     * 768 * 1024 = 786432 bytes; read rejects a longer PNG array.
     */
    public static final int MAX_SKIN_BYTES = 768 * 1024; // 768KB safety cap

    public static final Identifier ID =
            Identifier.fromNamespaceAndPath("rimskin", "skin_sync");

    public static final Type<SkinSyncPayload> TYPE =
            new Type<>(ID);

    public static final StreamCodec<RegistryFriendlyByteBuf, SkinSyncPayload> CODEC =
            CustomPacketPayload.codec(
                    SkinSyncPayload::write,
                    SkinSyncPayload::read
            );

    private static SkinSyncPayload read(
            RegistryFriendlyByteBuf buffer
    ) {

        UUID playerId =
                buffer.readUUID();

        // Decoding accepts at most 256 characters here and 32 for the model, so senders must keep
        // to these lengths.
        String hash =
                buffer.readUtf(256);

        String model =
                buffer.readUtf(32);

        byte[] png =
                buffer.readByteArray(
                        MAX_SKIN_BYTES
                );

        return new SkinSyncPayload(
                playerId,
                hash,
                model,
                png
        );
    }

    private void write(
            RegistryFriendlyByteBuf buffer
    ) {

        buffer.writeUUID(playerId);

        // Nulls are sent as an empty hash, CLASSIC and an empty array, and read then returns those
        // values.
        buffer.writeUtf(
                hash == null ? "" : hash
        );

        buffer.writeUtf(
                model == null ? "CLASSIC" : model
        );

        buffer.writeByteArray(
                png == null ? new byte[0] : png
        );
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
