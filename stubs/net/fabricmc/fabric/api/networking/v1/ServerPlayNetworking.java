// Stand-in for Fabric API's ServerPlayNetworking (not served by any registry): payloads go through
// the registered codecs both ways.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ServerPlayNetworking() {
    }

    /**
     * False when the channel already has a receiver.
     */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static Set<Identifier> getGlobalReceivers() {
        return Set.copyOf(RECEIVERS.keySet());
    }

    /**
     * True when the player's client declared a receiver for the channel.
     */
    public static boolean canSend(ServerPlayer player, Identifier channel) {
        return player.channels().contains(channel);
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        player.connection().accept(payload.type().id(), PayloadTypeRegistry.clientboundPlay().encode(payload));
    }

    /**
     * The host's part: a packet from the sender's client is decoded and handed to the channel's
     * receiver. Channels without one are dropped.
     */
    @SuppressWarnings("unchecked")
    public static void receive(MinecraftServer server, ServerPlayer sender, Identifier channel, byte[] bytes) {
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(channel);
        if (handler != null) {
            handler.receive(PayloadTypeRegistry.serverboundPlay().decode(channel, bytes), new Context(sender, server));
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public record Context(ServerPlayer player, MinecraftServer server) {
    }
}
