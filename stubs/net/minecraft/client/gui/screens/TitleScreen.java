// Stand-in for Minecraft's TitleScreen (the game is not served by any registry).
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.literal("Title Screen"));
    }

    /**
     * Empty, unlike Minecraft's title screen, which adds its menu buttons here.
     */
    @Override
    protected void init() {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        String title = "MINECRAFT (stand-in)";
        graphics.text(font, Component.literal(title), (width - font.width(title)) / 2, 30, 0xFFFFFFFF);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }
}
