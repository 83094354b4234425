// Stand-in for Fabric API's ClientPlayNetworking (not served by any registry): the client's side of
// the integrated server's connection.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static Set<Identifier> getGlobalReceivers() {
        return Set.copyOf(RECEIVERS.keySet());
    }

    /**
     * True in a world whose server has a receiver for the channel.
     */
    public static boolean canSend(Identifier channel) {
        Minecraft client = Minecraft.getInstance();
        // Unlike Fabric, which asks whether the connected server declared the channel, only the
        // integrated server counts here.
        return client.player != null && client.getSingleplayerServer() != null
                && ServerPlayNetworking.getGlobalReceivers().contains(channel);
    }

    public static void send(CustomPacketPayload payload) {
        Minecraft client = Minecraft.getInstance();
        MinecraftServer server = client.getSingleplayerServer();
        if (client.player == null || server == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        Identifier channel = payload.type().id();
        // The server's handler runs in this call, on the caller's thread, before send returns.
        ServerPlayNetworking.receive(server, server.getPlayerList().getPlayer(client.player.getUUID()), channel,
                PayloadTypeRegistry.serverboundPlay().encode(payload));
    }

    /**
     * The host's part: a packet from the server is decoded and handed to the channel's receiver.
     */
    @SuppressWarnings("unchecked")
    public static void receive(Identifier channel, byte[] bytes) {
        PlayPayloadHandler<CustomPacketPayload> handler = (PlayPayloadHandler<CustomPacketPayload>) RECEIVERS.get(channel);
        if (handler != null) {
            handler.receive(PayloadTypeRegistry.clientboundPlay().decode(channel, bytes), new Context(Minecraft.getInstance()));
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    /**
     * Holds only the client, where Fabric's context also gives the player and a response sender.
     */
    public record Context(Minecraft client) {
    }
}
