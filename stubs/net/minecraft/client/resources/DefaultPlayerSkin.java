// Stand-in for Minecraft's DefaultPlayerSkin (the game is not served by any registry): Steve.
package net.minecraft.client.resources;

import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

/**
 * Only Steve; Minecraft's class also picks among several default skins by player UUID.
 */
public final class DefaultPlayerSkin {
    private static final PlayerSkin STEVE = PlayerSkin.insecure(
            new ClientAsset.ResourceTexture(
                    Identifier.fromNamespaceAndPath("minecraft", "entity/player/wide/steve"),
                    Identifier.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/steve.png")),
            null,
            null,
            PlayerModelType.WIDE);

    private DefaultPlayerSkin() {
    }

    public static PlayerSkin getDefaultSkin() {
        return STEVE;
    }
}
