/*
 * Sends this player's selected skin to the server, and registers a receiver that hands other
 * players' skins to RemoteSkinCache on the client thread. The end-of-tick handler does the
 * sending: it checks when the state is marked dirty or after 200 ticks, and skips the send when a
 * key built from player, file path, modified time, model and hash matches the last one sent.
 * Entering a world marks the state dirty; leaving also empties RemoteSkinCache. With sync turned
 * off in the settings, one payload with an empty image is sent instead.
 */
package com.torvavia.rimskin.client.network;

import com.torvavia.rimskin.RimSkin;
import com.torvavia.rimskin.client.config.ClientSyncSettings;
import com.torvavia.rimskin.client.notification.ClientNotifier;
import com.torvavia.rimskin.client.viewmodel.SelectedModel;
import com.torvavia.rimskin.client.viewmodel.SelectedSkin;
import com.torvavia.rimskin.network.payload.SkinSyncPayload;
import com.torvavia.rimskin.skin.Skin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;

public final class ClientSkinSyncNetworking {

    /**
     * Guards against registering the receiver and tick handler twice.
     */
    private static boolean registered;
    /**
     * Starts true so the first tick in a world checks at once.
     */
    private static boolean dirty = true;
    /**
     * Key of the last payload sent, "disabled" after a clear, or empty when nothing has been sent
     * in this world.
     */
    private static String lastSentKey = "";
    private static int ticks;
    private static boolean wasInGame;

    private ClientSkinSyncNetworking() {
    }

    public static void registerClient() {
        if (registered) {
            return;
        }

        registered = true;

        ClientPlayNetworking.registerGlobalReceiver(
                SkinSyncPayload.TYPE,
                (payload, context) -> context.client().execute(() -> RemoteSkinCache.put(payload)));

        ClientTickEvents.END_CLIENT_TICK.register(client -> tick(client));

        RimSkin.LOGGER.info("RimSkin client skin sync networking registered.");
    }

    public static void markDirty() {
        dirty = true;
    }

    private static void tick(Minecraft client) {
        ticks++;

        if (client == null || client.player == null) {
            if (wasInGame) {
                wasInGame = false;
                dirty = true;
                lastSentKey = "";
                RemoteSkinCache.clear();
            }

            return;
        }

        if (!wasInGame) {
            wasInGame = true;
            dirty = true;
            lastSentKey = "";
        }

        // With nothing dirty, checks run every 200 ticks (10 seconds at 20 ticks per second),
        // which picks up edits to the skin file through its modified time.
        if (!dirty && ticks < 200) {
            return;
        }

        // Reset before the checks below, so a check that stops early still waits a full interval
        // unless something marks the state dirty.
        ticks = 0;

        try {
            // canSend is false while the server has not announced this payload channel; a thrown
            // error is treated the same way.
            if (!ClientPlayNetworking.canSend(SkinSyncPayload.ID)) {
                return;
            }
        } catch (Throwable ignored) {
            return;
        }

        if (!ClientSyncSettings.isSkinSyncEnabled()) {
            sendClearIfNeeded(client);
            return;
        }

        // dirty stays set here, so every tick checks again until a skin is selected.
        if (!SelectedSkin.hasSelection()) {
            return;
        }

        sendSelected(client);
    }

    private static void sendClearIfNeeded(Minecraft client) {
        // The clear goes out once; later checks skip it until something marks the state dirty
        // again.
        if (!dirty && "disabled".equals(lastSentKey)) {
            return;
        }

        if (client == null || client.player == null) {
            return;
        }

        lastSentKey = "disabled";
        dirty = false;

        ClientPlayNetworking.send(new SkinSyncPayload(
                client.player.getUUID(),
                "",
                "CLASSIC",
                new byte[0]));

        ClientNotifier.show("Skin sync disabled");
    }

    private static void sendSelected(Minecraft client) {
        Skin selectedSkin = SelectedSkin.get();
        if (selectedSkin == null || selectedSkin.getFile() == null) {
            return;
        }

        Path skinFile = selectedSkin.getFile();

        try {
            byte[] png = Files.readAllBytes(skinFile);
            // Empty or oversize files are skipped with dirty still set, so the check and the
            // warning repeat each tick.
            if (png.length == 0 || png.length > ClientSyncSettings.maxUploadBytes()) {
                RimSkin.LOGGER.warn(
                        "Selected RimSkin file is too large to sync: {} bytes",
                        png.length);
                return;
            }

            long modified = Files.getLastModifiedTime(skinFile).toMillis();
            String hash = selectedSkin.getHash();
            String model = SelectedModel.get().name();
            UUID playerId = client.player.getUUID();
            // Example: player, "/skins/a.png", 1700, "SLIM" and "ab12" give
            // "<uuid>|/skins/a.png|1700|SLIM|ab12"; touching the file changes the time and forces
            // a resend.
            String key = playerId + "|" + skinFile.toAbsolutePath() + "|" + modified + "|" + model + "|" + hash;

            // Kept so the "Skin synced" notice appears only for sends caused by marking dirty, not
            // when the periodic check finds a changed file.
            boolean wasDirty = dirty;
            if (!dirty && key.equals(lastSentKey)) {
                return;
            }

            lastSentKey = key;
            dirty = false;

            ClientPlayNetworking.send(new SkinSyncPayload(
                    playerId,
                    hash == null ? "" : hash,
                    model,
                    png));

            RimSkin.LOGGER.info("Sent RimSkin skin sync packet: {} ({})", skinFile.getFileName(), model);

            if (wasDirty) {
                ClientNotifier.show("Skin synced");
            }
        } catch (Exception e) {
            RimSkin.LOGGER.warn("Could not send RimSkin skin sync packet.", e);
        }
    }
}
