/*
 * Holds the skins other players have synced, keyed by player UUID, each registered as a dynamic
 * texture with the texture manager. put turns a received payload into a texture and an entry, or
 * removes the entry when the image is empty. getOverride builds a PlayerSkin from the stored
 * texture, taking cape and elytra from the vanilla skin passed in. remove and clear release
 * textures along with their entries, so no entry outlives its texture.
 */
package com.torvavia.rimskin.client.network;

import com.mojang.blaze3d.platform.NativeImage;
import com.torvavia.rimskin.RimSkin;
import com.torvavia.rimskin.client.ingame.LocalSkinTexture;
import com.torvavia.rimskin.client.notification.ClientNotifier;
import com.torvavia.rimskin.network.payload.SkinSyncPayload;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

public final class RemoteSkinCache {

    /**
     * Maps each player UUID to the hash, model and texture identifier last loaded for that player.
     */
    private static final Map<UUID, RemoteSkinEntry> REMOTE_SKINS = new ConcurrentHashMap<>();

    private RemoteSkinCache() {
    }

    public static void put(SkinSyncPayload payload) {
        if (payload == null || payload.playerId() == null || payload.png() == null) {
            return;
        }

        // An empty image is the form ClientSkinSyncNetworking sends when sync is turned off, and
        // here it removes that player's skin.
        if (payload.png().length == 0) {
            remove(payload.playerId());
            ClientNotifier.show("Remote skin cleared");
            return;
        }

        try {
            RemoteSkinEntry oldEntry = REMOTE_SKINS.get(payload.playerId());
            // Matching hash and model keep the loaded texture, so repeated payloads cause no
            // reload. Stored fields went through safe, so a blank incoming hash is compared
            // against "unknown" and never matches.
            if (oldEntry != null
                    && oldEntry.hash.equals(payload.hash())
                    && oldEntry.model.equals(payload.model())) {
                return;
            }

            // The entry goes with its texture, so a skin that fails to load below leaves the vanilla one.
            if (oldEntry != null) {
                remove(payload.playerId());
            }

            // Example: hash "AB+c" and model "SLIM" give rimskin:remote_skin/<uuid with
            // underscores>_ab_c_slim. The identifier has no timestamp, which is why the old entry
            // is released above before a new texture is registered.
            Identifier textureId = createTextureId(payload);
            NativeImage image = loadImage(payload.png());

            DynamicTexture texture = new DynamicTexture(() -> "RimSkin remote skin", image);

            // Registered before the entry is stored, so an image that fails to load leaves no
            // entry pointing at a missing texture.
            Minecraft.getInstance().getTextureManager().register(textureId, texture);

            REMOTE_SKINS.put(payload.playerId(), new RemoteSkinEntry(
                    safe(payload.hash()),
                    safe(payload.model()),
                    textureId));

            RimSkin.LOGGER.info("Received RimSkin remote skin for {}.", payload.playerId());
            ClientNotifier.show("Received multiplayer skin");
        } catch (Exception e) {
            RimSkin.LOGGER.warn("Could not load remote RimSkin skin for {}.", payload.playerId(), e);
        }
    }

    public static PlayerSkin getOverride(UUID playerId, PlayerSkin vanillaSkin) {
        if (playerId == null || vanillaSkin == null) {
            return null;
        }

        RemoteSkinEntry entry = REMOTE_SKINS.get(playerId);
        if (entry == null) {
            return null;
        }

        ClientAsset.ResourceTexture texture = new ClientAsset.ResourceTexture(entry.textureId, entry.textureId);
        PlayerModelType playerModelType = entry.isSlim() ? PlayerModelType.SLIM : PlayerModelType.WIDE;

        return PlayerSkin.insecure(
                texture,
                vanillaSkin.cape(),
                vanillaSkin.elytra(),
                playerModelType);
    }

    public static void remove(UUID playerId) {
        if (playerId == null) {
            return;
        }

        RemoteSkinEntry entry = REMOTE_SKINS.remove(playerId);
        if (entry == null) {
            return;
        }

        // Releasing the texture along with the entry keeps the texture manager from holding skins
        // of players no longer tracked.
        Minecraft.getInstance().getTextureManager().release(entry.textureId);
    }

    /**
     * Called by ClientSkinSyncNetworking when the player leaves a world; every texture is released
     * before the map is emptied.
     */
    public static void clear() {
        Minecraft client = Minecraft.getInstance();

        for (RemoteSkinEntry entry : REMOTE_SKINS.values()) {
            client.getTextureManager().release(entry.textureId);
        }

        REMOTE_SKINS.clear();
    }

    private static Identifier createTextureId(SkinSyncPayload payload) {
        // Hyphens in the UUID become underscores; hash and model are lower-cased and any character
        // outside a-z, 0-9, /, ., _ and - becomes an underscore so the path is valid for an
        // Identifier.
        String key = payload.playerId().toString().replace("-", "_");
        String hash = safe(payload.hash()).toLowerCase().replaceAll("[^a-z0-9/._-]", "_");
        String model = safe(payload.model()).toLowerCase().replaceAll("[^a-z0-9/._-]", "_");

        return Identifier.fromNamespaceAndPath(
                "rimskin",
                "remote_skin/" + key + "_" + hash + "_" + model);
    }

    private static NativeImage loadImage(byte[] bytes) throws IOException {
        try (ByteArrayInputStream stream = new ByteArrayInputStream(bytes)) {
            NativeImage image = NativeImage.read(stream);

            // 64x32 legacy skins are widened to 64x64; all other sizes pass through unchanged.
            if (image.getWidth() == 64 && image.getHeight() == 32) {
                return convertLegacySkin(image);
            }

            return image;
        }
    }

    private static NativeImage convertLegacySkin(NativeImage oldImage) {
        NativeImage newImage = new NativeImage(64, 64, true);

        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 64; x++) {
                newImage.setPixel(x, y, oldImage.getPixel(x, y));
            }
        }
        // The upper half is copied as it is, and the left limbs are filled by mirroring the right
        // ones through LocalSkinTexture.
        LocalSkinTexture.mirrorLegacyLimbs(oldImage, newImage);

        // Only the new image is returned and handed to the texture, so the source is closed here.
        oldImage.close();
        return newImage;
    }

    private static String safe(String value) {
        // Null or blank values become "unknown", which keeps the identifier path and the stored
        // model non-empty.
        return value == null || value.isBlank() ? "unknown" : value;
    }

    private record RemoteSkinEntry(String hash, String model, Identifier textureId) {
        private boolean isSlim() {
            // "SLIM" or "ALEX" in any case selects the slim model; anything else, including
            // "unknown", gives the wide one.
            return "SLIM".equalsIgnoreCase(model) || "ALEX".equalsIgnoreCase(model);
        }
    }
}
