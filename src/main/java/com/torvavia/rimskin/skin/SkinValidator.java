/*
 * Decides whether a file holds a usable skin. The first ImageIO reader that recognises the
 * stream's bytes picks the format, only PNG passes, and the first image is decoded and its size
 * checked. A missing file, unreadable bytes or any exception all give false.
 */
package com.torvavia.rimskin.skin;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public final class SkinValidator {

    private SkinValidator() {}

    /**
     * True for a readable PNG image of 64x64 or 64x32. Never throws.
     */
    public static boolean isValid(Path file) {
        try (InputStream input = Files.newInputStream(file);
             ImageInputStream stream = ImageIO.createImageInputStream(input)) {

            var readers = ImageIO.getImageReaders(stream);
            if (!readers.hasNext()) {
                return false;
            }

            ImageReader reader = readers.next();
            try {
                // The format comes from sniffing the bytes, not from the extension, so a file
                // ending in .png that holds another image format fails here.
                if (!"png".equalsIgnoreCase(reader.getFormatName())) {
                    return false;
                }

                reader.setInput(stream);
                BufferedImage image = reader.read(0);

                return image.getWidth() == 64
                        && (image.getHeight() == 64 || image.getHeight() == 32);
            } finally {
                // Runs on every path once a reader exists, including the early return for a
                // non-PNG format.
                reader.dispose();
            }
        } catch (Exception exception) {
            return false;
        }
    }
}
