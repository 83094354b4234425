// Stand-in for Minecraft's AvatarRenderer (the game's renderer is not served by any registry): the
// first-person hands, each drawn with the skin texture it is handed.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.resources.Identifier;

public class AvatarRenderer {
    /**
     * Returns the texture the right hand was drawn with.
     */
    public Identifier renderRightHand(Identifier skinTexture) {
        return skinTexture;
    }

    /**
     * Returns the texture the left hand was drawn with.
     */
    public Identifier renderLeftHand(Identifier skinTexture) {
        return skinTexture;
    }
}
