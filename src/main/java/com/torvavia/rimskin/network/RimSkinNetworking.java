/*
 * Relays skin PNGs between players on a server. registerCommon runs once, registers
 * SkinSyncPayload for both play directions and installs a server receiver that keeps the latest
 * payload per sender in SERVER_SKINS. On an upload, the sender first receives every cached
 * payload, its own included, and then the new payload goes to all online players. An empty PNG
 * instead removes the sender's entry and broadcasts a clear payload.
 */
package com.torvavia.rimskin.network;

import com.torvavia.rimskin.RimSkin;
import com.torvavia.rimskin.config.ServerSkinSyncConfig;
import com.torvavia.rimskin.network.payload.SkinSyncPayload;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class RimSkinNetworking {
    /**
     * Holds at most one payload per sender UUID; each accepted upload replaces the entry, and only
     * an empty upload removes it.
     */
    private static final Map<UUID, SkinSyncPayload> SERVER_SKINS = new ConcurrentHashMap<>();
    private static boolean registered;

    private RimSkinNetworking() {
    }

    public static void registerCommon() {
        if (registered) return;
        registered = true;
        ServerSkinSyncConfig.initialize();

        PayloadTypeRegistry.clientboundPlay().register(
                SkinSyncPayload.TYPE,
                SkinSyncPayload.CODEC
        );

        PayloadTypeRegistry.serverboundPlay().register(
                SkinSyncPayload.TYPE,
                SkinSyncPayload.CODEC
        );

        ServerPlayNetworking.registerGlobalReceiver(
                SkinSyncPayload.TYPE,
                (payload, context) -> {
                    ServerPlayer sender = context.player();

                    // Uploads are dropped without any reply when config disables sync; a null png
                    // is ignored as well.
                    if (!ServerSkinSyncConfig.allowSkinSync()) return;
                    if (payload.png() == null) return;

                    // A zero-length PNG is the clear signal: the broadcast carries an empty hash,
                    // the CLASSIC model and no bytes for this player.
                    if (payload.png().length == 0) {
                        SERVER_SKINS.remove(sender.getUUID());
                        SkinSyncPayload clearPayload = new SkinSyncPayload(sender.getUUID(), "", "CLASSIC", new byte[0]);
                        broadcastFrom(context.server(), clearPayload);
                        RimSkin.LOGGER.info("Cleared RimSkin skin for player {}.", sender.getUUID());
                        return;
                    }

                    // With a limit of 65536, a 70000-byte upload is logged and dropped, and the
                    // cache keeps the sender's previous skin.
                    if (payload.png().length > ServerSkinSyncConfig.maxSkinBytes()) {
                        RimSkin.LOGGER.warn("Rejected oversized RimSkin skin from {}: {} bytes.", sender.getUUID(), payload.png().length);
                        return;
                    }

                    // The payload is rebuilt with the connection's UUID instead of the one the
                    // client sent, and the hash and model are truncated to 256 and 32 characters.
                    SkinSyncPayload cleanPayload = new SkinSyncPayload(
                            sender.getUUID(),
                            safe(payload.hash(), 256),
                            safe(payload.model(), 32),
                            payload.png()
                    );

                    // put returns the previous entry, which is used below to detect a resend of
                    // the same skin.
                    SkinSyncPayload oldPayload = SERVER_SKINS.put(sender.getUUID(), cleanPayload);

                    // Send all already-known player skins to the sender first.
                    sendCachedSkinsTo(sender);

                    // A repeat is left unbroadcast only when skipRepeatedBroadcasts is on; the
                    // sender has still received the cache replay above.
                    boolean repeated = oldPayload != null && sameSkin(oldPayload, cleanPayload);
                    if (!repeated || !ServerSkinSyncConfig.skipRepeatedBroadcasts()) {
                        broadcastFrom(context.server(), cleanPayload);
                    }

                    RimSkin.LOGGER.info(
                            "Synced RimSkin skin for player {} to {} cached player skin(s).",
                            sender.getUUID(),
                            SERVER_SKINS.size()
                    );
                }
        );

        RimSkin.LOGGER.info("RimSkin multiplayer skin networking registered.");
    }

    private static void sendCachedSkinsTo(ServerPlayer player) {
        // Replays the newest cached skin payload per player.
        for (SkinSyncPayload cachedPayload : SERVER_SKINS.values()) {
            sendIfSupported(player, cachedPayload);
        }
    }

    private static void broadcastFrom(MinecraftServer server, SkinSyncPayload payload) {
        for (ServerPlayer target : server.getPlayerList().getPlayers()) {
            sendIfSupported(target, payload);
        }
    }

    private static void sendIfSupported(ServerPlayer player, SkinSyncPayload payload) {
        try {
            // Players whose client has not registered the channel get nothing. Any exception while
            // sending is swallowed, so one target cannot halt a loop over the others.
            if (ServerPlayNetworking.canSend(player, SkinSyncPayload.ID)) {
                ServerPlayNetworking.send(player, payload);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Two payloads count as the same when their truncated hashes and models are equal and both
     * PNGs are non-null and of equal length.
     */
    private static boolean sameSkin(SkinSyncPayload a, SkinSyncPayload b) {
        if (a == null || b == null) return false;
        if (!safe(a.hash(), 256).equals(safe(b.hash(), 256))) return false;
        if (!safe(a.model(), 32).equals(safe(b.model(), 32))) return false;
        return a.png() != null && b.png() != null && a.png().length == b.png().length;
    }

    /**
     * Maps null to an empty string and truncates longer values; for example, a 300-character hash
     * keeps its first 256 characters.
     */
    private static String safe(String value, int maxLength) {
        if (value == null) return "";
        return value.length() <= maxLength ? value : value.substring(0, maxLength);
    }
}
