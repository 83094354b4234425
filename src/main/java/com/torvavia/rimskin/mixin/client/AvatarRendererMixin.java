/*
 * Swaps the texture argument of the first-person hand render calls for the cached local RimSkin
 * texture, and keeps vanilla's texture when none is cached.
 */
package com.torvavia.rimskin.mixin.client;

import com.torvavia.rimskin.client.ingame.LocalSkinTexture;

import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(AvatarRenderer.class)
public abstract class AvatarRendererMixin {
    /**
     * Replaces the first-person hand texture with the locally selected RimSkin texture, if one is cached.
     */
    @ModifyVariable(
            method = {"renderRightHand", "renderLeftHand"},
            at = @At("HEAD"),
            argsOnly = true,
            require = 0
    )
    private Identifier rimskin$useSelectedFirstPersonHandTexture(Identifier vanillaTexture) {
        // This is read on every hand render call, so a newly cached texture is used from the next
        // call onward.
        Identifier override = LocalSkinTexture.getCachedTextureId();
        return override == null ? vanillaTexture : override;
    }
}
