// Stand-in for the game's NativeImage (the game is not served by any registry): an ARGB image in
// memory, PNGs read through ImageIO.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public final class NativeImage implements AutoCloseable {
    private BufferedImage pixels;

    /**
     * The clear flag is ignored here: a new BufferedImage is always zero-filled, whereas the game
     * leaves memory unset unless clear is true.
     */
    public NativeImage(int width, int height, boolean clear) {
        this.pixels = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    public static NativeImage read(InputStream stream) throws IOException {
        BufferedImage image = ImageIO.read(stream);
        if (image == null) {
            throw new IOException("Not a PNG image");
        }
        NativeImage result = new NativeImage(image.getWidth(), image.getHeight(), false);
        result.pixels.getGraphics().drawImage(image, 0, 0, null);
        return result;
    }

    public int getWidth() {
        return image().getWidth();
    }

    public int getHeight() {
        return image().getHeight();
    }

    /**
     * ARGB colour of one pixel.
     */
    public int getPixel(int x, int y) {
        return image().getRGB(x, y);
    }

    public void setPixel(int x, int y, int color) {
        image().setRGB(x, y, color);
    }

    private BufferedImage image() {
        if (pixels == null) {
            throw new IllegalStateException("Image is not allocated.");
        }
        return pixels;
    }

    @Override
    public void close() {
        pixels = null;
    }
}
