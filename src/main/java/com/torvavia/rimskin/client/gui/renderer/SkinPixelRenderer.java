/*
 * Draws flat, pixel-by-pixel previews of a skin's head or whole body from one of four directions
 * by copying regions of the skin PNG into scaled filled squares. The public render methods load
 * the image through a path-keyed cache, then hand it to the flat (front/back) or side renderer.
 * Those renderers place head, torso, arms and legs on a 32-pixel-tall grid and draw each part
 * through drawLayeredRegion and drawRegion. Images with a height of at least 64 get a second
 * overlay layer and their own left-limb areas; shorter images reuse the right limbs. When no image
 * can be loaded, grey placeholder blocks of the same size are drawn instead.
 */
package com.torvavia.rimskin.client.gui.renderer;

import com.torvavia.rimskin.client.viewmodel.PreviewDirection;
import com.torvavia.rimskin.skin.Skin;
import com.torvavia.rimskin.skin.SkinModel;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.util.ARGB;

public final class SkinPixelRenderer {

    // Decoded skin images, invalidated when the file's modification time changes
    private static final Map<Path, CachedImage> CACHE = new HashMap<>();

    private SkinPixelRenderer() {
    }

    public static int bodyPixelWidth(SkinModel model) {
        return bodyPixelWidth(model, PreviewDirection.FRONT);
    }

    /**
     * Returns the preview width in skin pixels so callers can lay it out; front and back are arm +
     * 8 torso + arm, e.g. classic 4+8+4 = 16 and slim 3+8+3 = 14, while a side view is only the
     * 8-wide head.
     */
    public static int bodyPixelWidth(SkinModel model, PreviewDirection direction) {
        if (direction == PreviewDirection.LEFT || direction == PreviewDirection.RIGHT) {
            return 8;
        }

        return model == SkinModel.SLIM ? 14 : 16;
    }

    /**
     * Head-only preview, defaulting to the front face.
     */
    public static void renderHead(GuiGraphicsExtractor graphics, Skin skin, int x, int y, int scale) {
        renderHead(graphics, skin, x, y, scale, PreviewDirection.FRONT);
    }

    public static void renderHead(
            GuiGraphicsExtractor graphics,
            Skin skin,
            int x,
            int y,
            int scale,
            PreviewDirection direction
    ) {
        // A missing or unreadable skin yields null and draws the placeholder, so callers never
        // need to check the skin themselves.
        BufferedImage image = loadImage(skin);

        if (image == null) {
            drawMissingHead(graphics, x, y, scale);
            return;
        }

        int sourceX = headSourceX(direction);
        int overlayX = headOverlaySourceX(direction);

        // Base face first, then the hat face over it, since drawRegion skips only transparent
        // pixels and later fills cover earlier ones.
        drawRegion(graphics, image, sourceX, 8, 8, 8, x, y, scale);

        // Legacy 64x32 skins have the hat layer too
        drawRegion(graphics, image, overlayX, 8, 8, 8, x, y, scale);
    }

    /**
     * Defaults to the classic (4-pixel arm) model.
     */
    public static void renderBodyFront(GuiGraphicsExtractor graphics, Skin skin, int x, int y, int scale) {
        renderBodyFront(graphics, skin, x, y, scale, SkinModel.CLASSIC);
    }

    public static void renderBodyFront(
            GuiGraphicsExtractor graphics,
            Skin skin,
            int x,
            int y,
            int scale,
            SkinModel model
    ) {
        renderBody(graphics, skin, x, y, scale, model, PreviewDirection.FRONT);
    }

    /**
     * The result is always 32 skin pixels tall: an 8-row head, then 12 rows of torso and arms,
     * then 12 rows of legs.
     */
    public static void renderBody(
            GuiGraphicsExtractor graphics,
            Skin skin,
            int x,
            int y,
            int scale,
            SkinModel model,
            PreviewDirection direction
    ) {
        BufferedImage image = loadImage(skin);

        if (image == null) {
            drawMissingBody(graphics, x, y, scale, model, direction);
            return;
        }

        // Side views use their own 8-wide layout, so they skip the flat renderer entirely.
        if (direction == PreviewDirection.LEFT || direction == PreviewDirection.RIGHT) {
            renderBodySide(graphics, image, x, y, scale, model, direction);
            return;
        }

        renderBodyFlat(graphics, image, x, y, scale, model, direction);
    }

    private static void renderBodyFlat(
            GuiGraphicsExtractor graphics,
            BufferedImage image,
            int x,
            int y,
            int scale,
            SkinModel model,
            PreviewDirection direction
    ) {
        boolean back = direction == PreviewDirection.BACK;
        boolean slim = model == SkinModel.SLIM;

        int armWidth = slim ? 3 : 4;

        // Worked example, slim at scale 2: armWidth 3, so the torso starts at x+6, torso/arms at
        // y+16 and legs at y+40; the far arm sits at x+(3+8)*2 = x+22.
        int bodyX = x + armWidth * scale;
        int bodyY = y + 8 * scale;
        int legY = y + 20 * scale;
        // From the front the right limbs are on the viewer's left, from the back on the right. The
        // legs sit side by side, 4 skin pixels apart.
        int rightArmX = back ? x + (armWidth + 8) * scale : x;
        int leftArmX = back ? x : x + (armWidth + 8) * scale;
        int rightLegX = back ? bodyX + 4 * scale : bodyX;
        int leftLegX = back ? bodyX : bodyX + 4 * scale;

        // Reuses the already-loaded image instead of going back through loadImage for the head.
        renderHead(graphics, image, bodyX, y, scale, direction);

        // Torso: a 12-row face at row 20 of the skin, with its overlay 16 rows lower at row 36.
        drawLayeredRegion(
                graphics,
                image,
                back ? 32 : 20,
                20,
                8,
                12,
                back ? 32 : 20,
                36,
                bodyX,
                bodyY,
                scale
        );

        // Arm front or back face; the back face begins after the front and inner side, hence 48 +
        // armWidth.
        drawLayeredRegion(
                graphics,
                image,
                back ? 48 + armWidth : 44,
                20,
                armWidth,
                12,
                back ? 48 + armWidth : 44,
                36,
                rightArmX,
                bodyY,
                scale
        );

        // Legacy 64x32 skins have no separate left limbs, so the right ones are reused
        if (image.getHeight() >= 64) {
            // Left arm from the lower half of a 64-tall skin, whose overlay lies 16 columns to the
            // right.
            drawLayeredRegion(
                    graphics,
                    image,
                    back ? 40 + armWidth : 36,
                    52,
                    armWidth,
                    12,
                    back ? 56 + armWidth : 52,
                    52,
                    leftArmX,
                    bodyY,
                    scale
            );
        } else {
            drawLayeredRegion(
                    graphics,
                    image,
                    back ? 48 + armWidth : 44,
                    20,
                    armWidth,
                    12,
                    back ? 48 + armWidth : 44,
                    36,
                    leftArmX,
                    bodyY,
                    scale
            );
        }

        // The right leg is always drawn from the upper-half leg area, whichever image height.
        drawLayeredRegion(
                graphics,
                image,
                back ? 12 : 4,
                20,
                4,
                12,
                back ? 12 : 4,
                36,
                rightLegX,
                legY,
                scale
        );

        // Same height test as the arm: only 64-tall images have a separate left leg at row 52.
        if (image.getHeight() >= 64) {
            drawLayeredRegion(
                    graphics,
                    image,
                    back ? 28 : 20,
                    52,
                    4,
                    12,
                    back ? 12 : 4,
                    52,
                    leftLegX,
                    legY,
                    scale
            );
        } else {
            drawLayeredRegion(
                    graphics,
                    image,
                    back ? 12 : 4,
                    20,
                    4,
                    12,
                    back ? 12 : 4,
                    36,
                    leftLegX,
                    legY,
                    scale
            );
        }
    }

    /**
     * The side view is 8 pixels wide: the head fills it, and the 4-deep torso, arm and leg are
     * centred under it, 2 pixels in from each edge.
     */
    private static void renderBodySide(
            GuiGraphicsExtractor graphics,
            BufferedImage image,
            int x,
            int y,
            int scale,
            SkinModel model,
            PreviewDirection direction
    ) {
        boolean left = direction == PreviewDirection.LEFT;
        boolean slim = model == SkinModel.SLIM;

        // Side faces of an arm are 4 wide, its depth, in both models. A slim arm's front is 3 wide,
        // so its left face starts one column earlier.
        int armWidth = slim ? 3 : 4;

        int headX = x;
        int bodyX = x + 2 * scale;
        // The arm is as deep as the body, so from the side it covers the body.
        int armX = bodyX;
        int legX = x + 2 * scale;
        int bodyY = y + 8 * scale;
        int legY = y + 20 * scale;

        // The head is drawn first, so the torso and limbs below it never overlap it.
        renderHead(graphics, image, headX, y, scale, direction);

        // Torso side face: 4 wide, from column 16 or 28 of the torso area.
        drawLayeredRegion(
                graphics,
                image,
                left ? 28 : 16,
                20,
                4,
                12,
                left ? 28 : 16,
                36,
                bodyX,
                bodyY,
                scale
        );

        // The arm is drawn after the torso and covers it; only the left view on a 64-tall image
        // takes the separate left-arm area.
        if (left && image.getHeight() >= 64) {
            drawLayeredRegion(
                    graphics,
                    image,
                    36 + armWidth,
                    52,
                    4,
                    12,
                    52 + armWidth,
                    52,
                    armX,
                    bodyY,
                    scale
            );
        } else {
            // Otherwise the right-arm area is used; the right face starts at 40, the left face at
            // 44 + armWidth, after the front face.
            drawLayeredRegion(
                    graphics,
                    image,
                    left ? 44 + armWidth : 40,
                    20,
                    4,
                    12,
                    left ? 44 + armWidth : 40,
                    36,
                    armX,
                    bodyY,
                    scale
            );
        }

        // Leg side faces follow the same split as the arm: the separate left-leg area only when
        // viewed from the left on a 64-tall image.
        if (left && image.getHeight() >= 64) {
            drawLayeredRegion(
                    graphics,
                    image,
                    24,
                    52,
                    4,
                    12,
                    8,
                    52,
                    legX,
                    legY,
                    scale
            );
        } else {
            drawLayeredRegion(
                    graphics,
                    image,
                    left ? 8 : 0,
                    20,
                    4,
                    12,
                    left ? 8 : 0,
                    36,
                    legX,
                    legY,
                    scale
            );
        }
    }

    /**
     * Image-based twin of the public renderHead, for callers that already hold the decoded image.
     */
    private static void renderHead(
            GuiGraphicsExtractor graphics,
            BufferedImage image,
            int x,
            int y,
            int scale,
            PreviewDirection direction
    ) {
        int sourceX = headSourceX(direction);
        int overlayX = headOverlaySourceX(direction);

        drawRegion(graphics, image, sourceX, 8, 8, 8, x, y, scale);
        drawRegion(graphics, image, overlayX, 8, 8, 8, x, y, scale);
    }

    /**
     * Draws a base region and, on images at least 64 tall, the matching overlay on top at the same
     * target; shorter images have no overlay areas, so only the base is drawn.
     */
    private static void drawLayeredRegion(
            GuiGraphicsExtractor graphics,
            BufferedImage image,
            int sourceX,
            int sourceY,
            int sourceWidth,
            int sourceHeight,
            int overlayX,
            int overlayY,
            int targetX,
            int targetY,
            int scale
    ) {
        drawRegion(graphics, image, sourceX, sourceY, sourceWidth, sourceHeight, targetX, targetY, scale);

        if (image.getHeight() >= 64) {
            drawRegion(graphics, image, overlayX, overlayY, sourceWidth, sourceHeight, targetX, targetY, scale);
        }
    }

    /**
     * Head faces sit side by side on row 8, each 8 wide: right 0, front 8, left 16, back 24.
     */
    private static int headSourceX(PreviewDirection direction) {
        return switch (direction) {
            case FRONT -> 8;
            case RIGHT -> 0;
            case BACK -> 24;
            case LEFT -> 16;
        };
    }

    /**
     * Overlay faces are the head faces shifted right by 32, e.g. front 8 + 32 = 40.
     */
    private static int headOverlaySourceX(PreviewDirection direction) {
        return switch (direction) {
            case FRONT -> 40;
            case RIGHT -> 32;
            case BACK -> 56;
            case LEFT -> 48;
        };
    }

    /**
     * Returns null, never throws, for a null skin, a null file, an I/O error or a file ImageIO
     * cannot decode.
     */
    private static BufferedImage loadImage(Skin skin) {
        if (skin == null || skin.getFile() == null) {
            return null;
        }

        Path path = skin.getFile();

        try {
            // The file's modification time is read on every call, so a skin edited on disk is
            // picked up on the next frame.
            long modified = Files.getLastModifiedTime(path).toMillis();
            CachedImage cached = CACHE.get(path);

            // Cache hit only when the stored timestamp matches exactly; any change replaces the
            // entry.
            if (cached != null && cached.modified == modified) {
                return cached.image;
            }

            BufferedImage image = ImageIO.read(path.toFile());

            if (image == null) {
                return null;
            }

            CACHE.put(path, new CachedImage(modified, image));
            return image;
        } catch (IOException exception) {
            return null;
        }
    }

    /**
     * Copies a source rectangle as scale×scale squares; the loop does no bounds checks, so the
     * region must lie inside the image.
     */
    private static void drawRegion(
            GuiGraphicsExtractor graphics,
            BufferedImage image,
            int sourceX,
            int sourceY,
            int sourceWidth,
            int sourceHeight,
            int targetX,
            int targetY,
            int scale
    ) {
        for (int y = 0; y < sourceHeight; y++) {
            for (int x = 0; x < sourceWidth; x++) {
                int color = image.getRGB(sourceX + x, sourceY + y);
                int alpha = (color >>> 24) & 0xFF;

                // Skip (nearly) transparent pixels
                if (alpha < 10) {
                    continue;
                }

                // Worked example: source pixel (3, 5) at scale 4 fills from (targetX+12,
                // targetY+20) to (targetX+16, targetY+24).
                graphics.fill(
                        targetX + x * scale,
                        targetY + y * scale,
                        targetX + (x + 1) * scale,
                        targetY + (y + 1) * scale,
                        color
                );
            }
        }
    }

    /**
     * Placeholder the size of the head: an 8×8 block with a darker 4×4 square inset by 2.
     */
    private static void drawMissingHead(GuiGraphicsExtractor graphics, int x, int y, int scale) {
        graphics.fill(
                x,
                y,
                x + 8 * scale,
                y + 8 * scale,
                ARGB.color(180, 90, 90, 96)
        );

        graphics.fill(
                x + 2 * scale,
                y + 2 * scale,
                x + 6 * scale,
                y + 6 * scale,
                ARGB.color(180, 40, 40, 46)
        );
    }

    /**
     * Placeholder body sized like a real render, so the layout does not shift when a skin fails to
     * load.
     */
    private static void drawMissingBody(
            GuiGraphicsExtractor graphics,
            int x,
            int y,
            int scale,
            SkinModel model,
            PreviewDirection direction
    ) {
        int bodyWidth = bodyPixelWidth(model, direction);

        graphics.fill(
                x,
                y,
                x + bodyWidth * scale,
                y + 32 * scale,
                ARGB.color(150, 80, 80, 88)
        );

        // The inner block spans rows 2–10; e.g. a slim front (14 wide) gives columns 2–12, and
        // Math.max keeps its right edge past its left edge at 2.
        graphics.fill(
                x + 2 * scale,
                y + 2 * scale,
                x + Math.max(3, bodyWidth - 2) * scale,
                y + 10 * scale,
                ARGB.color(150, 40, 40, 46)
        );
    }

    /**
     * Pairs a decoded image with the modification time, in milliseconds, that it was read at.
     */
    private record CachedImage(long modified, BufferedImage image) {
    }
}
