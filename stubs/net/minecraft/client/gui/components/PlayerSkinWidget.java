// Stand-in for Minecraft's PlayerSkinWidget (the game and its model renderer are not served by any
// registry): draws the supplied skin's texture flat in its bounds.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.PlayerSkin;

public class PlayerSkinWidget extends AbstractWidget {
    private final Supplier<PlayerSkin> skin;

    public PlayerSkinWidget(int width, int height, EntityModelSet models, Supplier<PlayerSkin> skin) {
        super(0, 0, width, height, Component.literal(""));
        this.skin = skin;
    }

    /**
     * Names the texture and model the widget shows.
     */
    @Override
    public Component getMessage() {
        PlayerSkin current = skin.get();
        return Component.literal("skin " + current.body().texturePath() + " " + current.model());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        AbstractTexture texture = Minecraft.getInstance().getTextureManager().getTexture(skin.get().body().texturePath());
        int size = Math.min(width, height);
        if (texture instanceof DynamicTexture dynamic) {
            graphics.blit(dynamic.getPixels(), getX(), getY(), size, size);
        } else {
            graphics.fill(getX(), getY(), getX() + size, getY() + size, 0xFF3F76E4);
        }
    }
}
