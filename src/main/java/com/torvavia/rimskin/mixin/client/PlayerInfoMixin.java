/*
 * Rewrites the skin that a tab-list entry reports. After getSkin produces vanilla's result, the
 * entry's profile UUID picks the source: LocalSkinTexture for the local player, RemoteSkinCache
 * for everyone else. A non-null override replaces the return value. Entries without a readable
 * UUID, or calls made before a client player exists, keep vanilla's skin.
 */
package com.torvavia.rimskin.mixin.client;

import com.torvavia.rimskin.client.ingame.LocalSkinTexture;
import com.torvavia.rimskin.client.network.RemoteSkinCache;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.world.entity.player.PlayerSkin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes the Tab player list use RimSkin skins as well.
 */
@Mixin(PlayerInfo.class)
public abstract class PlayerInfoMixin {
    /**
     * Injecting at RETURN makes vanilla's computed skin available to pass into both override
     * lookups.
     */
    @Inject(method = "getSkin", at = @At("RETURN"), cancellable = true)
    private void rimskin$useTabListSkin(CallbackInfoReturnable<PlayerSkin> cir) {
        PlayerInfo info = (PlayerInfo) (Object) this;
        UUID playerId = readProfileId(info.getProfile());
        if (playerId == null) return;

        Minecraft client = Minecraft.getInstance();
        if (client == null || client.player == null) return;

        PlayerSkin override;
        if (playerId.equals(client.player.getUUID())) {
            override = LocalSkinTexture.getOverride(cir.getReturnValue());
        } else {
            override = RemoteSkinCache.getOverride(playerId, cir.getReturnValue());
        }

        if (override != null) {
            cir.setReturnValue(override);
        }
    }

    /**
     * Reads the UUID reflectively by trying id() and then getId(). A missing method or a non-UUID
     * result falls through to the next name, and null comes back if neither yields a UUID.
     */
    private static UUID readProfileId(Object profile) {
        if (profile == null) return null;

        String[] methodNames = new String[]{"id", "getId"};
        for (String methodName : methodNames) {
            try {
                Object value = profile.getClass().getMethod(methodName).invoke(profile);
                if (value instanceof UUID uuid) return uuid;
            } catch (ReflectiveOperationException ignored) {
            }
        }

        return null;
    }
}
