// Stand-in for Minecraft's GuiGraphicsExtractor (the game and its renderer are not served by any
// registry): draws one frame into an image, and records the texts drawn.
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public final class GuiGraphicsExtractor {
    private final BufferedImage image;
    private final Graphics2D graphics;
    private final List<String> texts = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        graphics = image.createGraphics();
        graphics.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10));
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public void fillGradient(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
        graphics.setPaint(new GradientPaint(0, y1, new Color(colorTop, true), 0, y2, new Color(colorBottom, true)));
        graphics.fillRect(x1, y1, x2 - x1, y2 - y1);
    }

    /**
     * The font argument is ignored and the text is drawn with a 10 px AWT monospaced font, unlike
     * the game, which draws with the Font it is given.
     */
    public void text(Font font, Component text, int x, int y, int color) {
        texts.add(text.getString() + " @" + x + "," + y);
        graphics.setColor(new Color(color, true));
        graphics.drawString(text.getString(), x, y + 8);
    }

    /**
     * Draws the whole image scaled into the box, nearest pixel.
     */
    public void blit(NativeImage texture, int x, int y, int width, int height) {
        for (int dy = 0; dy < height; dy++) {
            for (int dx = 0; dx < width; dx++) {
                int color = texture.getPixel(dx * texture.getWidth() / width, dy * texture.getHeight() / height);
                if (color >>> 24 != 0) {
                    fill(x + dx, y + dy, x + dx + 1, y + dy + 1, color);
                }
            }
        }
    }

    public BufferedImage image() {
        return image;
    }

    public List<String> texts() {
        return texts;
    }
}
