/*
 * Draws one fixed-height list card for a skin: a gradient background, a border, and a 32x32 framed
 * head icon centred horizontally. When the card is selected, the gradient, the border and the
 * frame switch to selection colours and a 3 px accent stripe marks the left edge. The class holds
 * no state; SkinListWidget uses HEIGHT both to space cards and to hit-test clicks.
 */
package com.torvavia.rimskin.client.gui.widget;

import com.torvavia.rimskin.client.gui.renderer.SkinPixelRenderer;
import com.torvavia.rimskin.client.gui.theme.RimSkinTheme;
import com.torvavia.rimskin.skin.Skin;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.ARGB;

public final class SkinCard {
    /**
     * Shared with SkinListWidget's layout and hit testing, so changing it moves both the drawn
     * cards and their clickable areas.
     */
    public static final int HEIGHT = 46;

    private SkinCard() {
    }

    public static void render(
            GuiGraphicsExtractor graphics,
            Font font,
            Skin skin,
            int x,
            int y,
            int width,
            boolean selected
    ) {
        graphics.fillGradient(
                x,
                y,
                x + width,
                y + HEIGHT,
                selected ? RimSkinTheme.selectedTop() : RimSkinTheme.panelRaisedTop(),
                selected ? RimSkinTheme.selectedBottom() : RimSkinTheme.panelRaisedBottom());

        drawBorder(
                graphics,
                x,
                y,
                width,
                HEIGHT,
                selected ? RimSkinTheme.accent() : RimSkinTheme.borderSoft());

        // Drawn after the border so the 3 px stripe covers the left border line.
        if (selected) {
            graphics.fill(x, y, x + 3, y + HEIGHT, RimSkinTheme.accent());
        }

        // Centres the 32 px frame, e.g. width 200 puts it from x + 84 to x + 116, with 7 px above
        // it.
        int profileX = x + width / 2 - 16;
        int profileY = y + 7;
        graphics.fill(profileX, profileY, profileX + 32, profileY + 32, ARGB.color(155, 7, 9, 12));
        drawBorder(
                graphics,
                profileX,
                profileY,
                32,
                32,
                selected ? ARGB.color(170, 112, 230, 205) : ARGB.color(95, 94, 108, 118));
        // The head is drawn 4 px inside the frame on each side.
        SkinPixelRenderer.renderHead(graphics, skin, profileX + 4, profileY + 4, 3);
    }

    /**
     * Same 1 px outline as PreviewPanel's: the right and bottom lines sit just outside the filled
     * area.
     */
    private static void drawBorder(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int color) {
        graphics.fill(x, y, x + width, y + 1, color);
        graphics.fill(x, y + height, x + width, y + height + 1, color);
        graphics.fill(x, y, x + 1, y + height, color);
        graphics.fill(x + width, y, x + width + 1, y + height, color);
    }
}
