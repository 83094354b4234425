/*
 * Draws the preview side panel as three layers in a fixed order: the panel gradient and border,
 * then a dashed-outline stage area, then an info box along the bottom with the selected skin's
 * name, model and size. The class holds no state and reads the current selection from SelectedSkin
 * and SelectedModel on every render. The stage geometry helpers are public so other code can place
 * content inside the same rectangle that drawPreviewStage outlines.
 */
package com.torvavia.rimskin.client.gui.widget;

import com.torvavia.rimskin.client.gui.theme.RimSkinTheme;
import com.torvavia.rimskin.client.viewmodel.SelectedModel;
import com.torvavia.rimskin.client.viewmodel.SelectedSkin;
import com.torvavia.rimskin.skin.Skin;
import com.torvavia.rimskin.skin.SkinModel;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public final class PreviewPanel {
    private PreviewPanel() {
    }

    public static void render(
            GuiGraphicsExtractor graphics,
            Font font,
            int x,
            int y,
            int width,
            int height
    ) {
        // Order matters because later fills paint over earlier ones: the stage and the info box
        // must come after the panel background.
        drawPanel(graphics, x, y, width, height);
        drawPreviewStage(graphics, x, y, width, height);
        drawSelectionDetails(graphics, font, x, y, width, height);
    }

    private static void drawPanel(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
        graphics.fillGradient(
                x,
                y,
                x + width,
                y + height,
                RimSkinTheme.panelTop(),
                RimSkinTheme.panelBottom());

        drawBorder(graphics, x, y, width, height, RimSkinTheme.border());
    }

    private static void drawPreviewStage(GuiGraphicsExtractor graphics, int x, int y, int width, int height) {
        int stageX = stageX(x);
        int stageY = stageY(y);
        int stageWidth = stageWidth(width);
        int stageHeight = stageHeight(height);

        // The two window colours are swapped relative to their names here, so the stage gradient
        // runs from windowBottom at its top edge to windowTop at its bottom edge.
        graphics.fillGradient(
                stageX,
                stageY,
                stageX + stageWidth,
                stageY + stageHeight,
                RimSkinTheme.windowBottom(),
                RimSkinTheme.windowTop());

        drawDashedBorder(graphics, stageX, stageY, stageWidth, stageHeight, RimSkinTheme.border());
    }

    private static void drawSelectionDetails(
            GuiGraphicsExtractor graphics,
            Font font,
            int x,
            int y,
            int width,
            int height
    ) {
        int infoX = x + 12;
        // The info box starts 48 px above the panel's bottom and is 35 px tall, leaving a 13 px
        // margin below it; it is inset 12 px on each side like the stage.
        int infoY = y + height - 48;
        int infoWidth = width - 24;

        graphics.fill(infoX, infoY, infoX + infoWidth, infoY + 35, RimSkinTheme.panelBottom());
        drawBorder(graphics, infoX, infoY, infoWidth, 35, RimSkinTheme.borderSoft());

        // Placeholder text shown while nothing is selected.
        String name = "Default player";
        String details = "Classic";

        if (SelectedSkin.hasSelection()) {
            Skin skin = SelectedSkin.get();
            SkinModel model = SelectedModel.get();

            name = skin.getName();
            // Produces text such as "Slim  |  64x64" from the enum name and the skin's pixel
            // dimensions.
            details = modelName(model) + "  |  " + skin.getWidth() + "x" + skin.getHeight();
        }

        graphics.text(
                font,
                Component.literal(truncate(font, name, infoWidth - 18)),
                infoX + 9,
                infoY + 7,
                RimSkinTheme.TEXT);

        graphics.text(font, Component.literal(details), infoX + 9, infoY + 21, RimSkinTheme.SUBTEXT);
    }

    /**
     * The stage is inset 12 px from the panel's left and right edges and 6 px from its top.
     */
    public static int stageX(int panelX) {
        return panelX + 12;
    }

    public static int stageY(int panelY) {
        return panelY + 6;
    }

    public static int stageWidth(int panelWidth) {
        return panelWidth - 24;
    }

    public static int stageHeight(int panelHeight) {
        // Leaves 76 px below the stage for the info box, e.g. a 300 px panel gives a 224 px stage;
        // panels shorter than 196 px get the 120 px floor instead.
        return Math.max(120, panelHeight - 76);
    }

    private static String modelName(SkinModel model) {
        // Turns an enum constant such as SLIM into "Slim"; charAt(0) is safe because enum names
        // are never empty, and toLowerCase follows the default locale.
        String value = model.name().toLowerCase();
        return Character.toUpperCase(value.charAt(0)) + value.substring(1);
    }

    /**
     * Null or blank names show "Unnamed skin"; a name wider than maxWidth is cut to maxWidth minus
     * 10 px so the appended "..." still fits.
     */
    private static String truncate(Font font, String value, int maxWidth) {
        if (value == null || value.isBlank()) {
            return "Unnamed skin";
        }

        if (font.width(value) <= maxWidth) {
            return value;
        }

        return font.plainSubstrByWidth(value, Math.max(0, maxWidth - 10)) + "...";
    }

    private static void drawDashedBorder(
            GuiGraphicsExtractor graphics,
            int x,
            int y,
            int width,
            int height,
            int color
    ) {
        // Dashes are 7 px long and start every 12 px, and Math.min clips the last one at the edge,
        // e.g. width 30 gives dashes at 0–7, 12–19 and 24–30.
        for (int dx = 0; dx < width; dx += 12) {
            graphics.fill(x + dx, y, x + Math.min(width, dx + 7), y + 1, color);
            graphics.fill(x + dx, y + height, x + Math.min(width, dx + 7), y + height + 1, color);
        }

        for (int dy = 0; dy < height; dy += 12) {
            graphics.fill(x, y + dy, x + 1, y + Math.min(height, dy + 7), color);
            graphics.fill(x + width, y + dy, x + width + 1, y + Math.min(height, dy + 7), color);
        }
    }

    /**
     * Draws 1 px lines; the right and bottom lines sit at x + width and y + height, just outside
     * the area a same-sized fill covers.
     */
    private static void drawBorder(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int color) {
        graphics.fill(x, y, x + width, y + 1, color);
        graphics.fill(x, y + height, x + width, y + height + 1, color);
        graphics.fill(x, y, x + 1, y + height, color);
        graphics.fill(x + width, y, x + width + 1, y + height, color);
    }
}
