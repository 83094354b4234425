/*
 * Draws a skin-textured player model into a GUI context as a preview. renderSelected takes the
 * selected or default local skin texture and a yaw from the preview direction, then passes them to
 * render. render anchors the model at a screen point, scales it from the requested size, rotates
 * it, and draws it with depth testing and blending turned on. The slim and classic models are
 * built once on first use and held in static fields shared by every call.
 */
package com.torvavia.rimskin.client.gui.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.torvavia.rimskin.client.ingame.LocalSkinTexture;
import com.torvavia.rimskin.client.viewmodel.PreviewDirection;
import com.torvavia.rimskin.skin.SkinModel;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5602;
import net.minecraft.class_591;
import net.minecraft.class_7833;

@Environment(EnvType.CLIENT)
public final class Skin3DPreviewRenderer {

    /**
     * Both fields start null and are filled lazily by model(), then reused for all later previews
     * of that body type.
     */
    private static class_591<?> classicModel;
    private static class_591<?> slimModel;

    private Skin3DPreviewRenderer() {
    }

    public static void renderSelected(
            class_332 context,
            int centerX,
            int bottomY,
            int size,
            SkinModel model,
            PreviewDirection direction
    ) {
        render(
                context,
                LocalSkinTexture.getSelectedOrDefaultTexture(),
                centerX,
                bottomY,
                size,
                model,
                yaw(direction)
        );
    }

    public static void render(
            class_332 context,
            class_2960 texture,
            int centerX,
            int bottomY,
            int size,
            SkinModel skinModel,
            float yaw
    ) {
        // A null texture draws nothing and returns before the matrices or render state are
        // touched.
        if (texture == null) {
            return;
        }

        class_591<?> playerModel = model(skinModel);
        // Clamped so small previews stay readable: size 40 gives 18, raised to 28, while size 100
        // gives 45.
        float scale = Math.max(28.0F, size * 0.45F);

        class_4587 matrices = context.method_51448();
        matrices.method_22903();
        matrices.method_46416(centerX, bottomY, 180.0F);
        // Only the z scale is negated, and the rotations below apply after this scale.
        matrices.method_22905(scale, scale, -scale);
        matrices.method_22907(class_7833.field_40718.rotationDegrees(180.0F));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(yaw));

        // Depth test and blending are switched off again at the end, not restored to whatever they
        // were before.
        RenderSystem.enableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

        class_4597.class_4598 buffers = class_310.method_1551().method_22940().method_23000();
        class_4588 vertices = buffers.getBuffer(class_1921.method_23580(texture));
        // 15728880 is the packed full-bright light value
        playerModel.method_2828(
                matrices,
                vertices,
                15728880,
                class_4608.field_21444,
                1.0F,
                1.0F,
                1.0F,
                1.0F
        );
        buffers.method_22993();

        RenderSystem.disableBlend();
        RenderSystem.disableDepthTest();
        matrices.method_22909();
    }

    private static class_591<?> model(SkinModel skinModel) {
        // Any value other than SLIM, null included, gets the classic model.
        boolean slim = skinModel == SkinModel.SLIM;
        if (slim) {
            if (slimModel == null) {
                slimModel = new class_591<>(class_310.method_1551().method_31974().method_32072(class_5602.field_27581), true);
            }
            return slimModel;
        }

        if (classicModel == null) {
            classicModel = new class_591<>(class_310.method_1551().method_31974().method_32072(class_5602.field_27577), false);
        }
        return classicModel;
    }

    private static float yaw(PreviewDirection direction) {
        // FRONT is 155 rather than 180, so the front view is turned slightly. A null direction
        // makes this switch throw a NullPointerException.
        return switch (direction) {
            case FRONT -> 155.0F;
            case RIGHT -> 90.0F;
            case BACK -> 0.0F;
            case LEFT -> -90.0F;
        };
    }
}
