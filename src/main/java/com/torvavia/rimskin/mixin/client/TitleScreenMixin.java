/*
 * Adds a side panel to the title screen showing the user's name, a live skin preview and a button
 * that opens RimSkin's screens. init places the preview and button using the same panelX/panelY
 * helpers that the render hook uses to draw the panel background, so widgets and background line
 * up. The position is recomputed from the current screen size on each call.
 */
package com.torvavia.rimskin.mixin.client;

import com.torvavia.rimskin.client.gui.navigation.ScreenNavigator;
import com.torvavia.rimskin.client.gui.theme.RimSkinTheme;
import com.torvavia.rimskin.client.ingame.LocalSkinTexture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.PlayerSkinWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(TitleScreen.class)
public abstract class TitleScreenMixin extends Screen {
    @Unique private static final int PANEL_WIDTH = 90;
    @Unique private static final int PANEL_HEIGHT = 148;

    protected TitleScreenMixin(Component title) {
        super(title);
    }

    @Unique
    private int rimskin$panelX() {
        // The panel is right-aligned with a 14-pixel margin; on a 480-wide screen x = 480 - 90 -
        // 14 = 376.
        return width - PANEL_WIDTH - 14;
    }

    @Unique
    private int rimskin$panelY() {
        // Sits a little above mid-height but never closer than 16 pixels to the top: height 240
        // gives 120 - 56 = 64, and height 100 gives max(16, -6) = 16.
        return Math.max(16, (height / 2) - 56);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void rimskin$addMainMenuControls(CallbackInfo ci) {
        // The preview takes its skin from a supplier, so it follows the current selection instead
        // of a value fixed when init ran.
        PlayerSkinWidget preview = new PlayerSkinWidget(
                66,
                88,
                Minecraft.getInstance().getEntityModels(),
                LocalSkinTexture::getSelectedOrDefaultSkin
        );
        // An offset of 12 centres the 66-wide preview in the 90-wide panel (12 + 66 + 12 = 90),
        // and it starts below the name drawn at y + 12.
        preview.setX(rimskin$panelX() + 12);
        preview.setY(rimskin$panelY() + 31);
        addRenderableWidget(preview);

        // The button keeps 8-pixel side margins and ends 6 pixels above the bottom edge: y + 148 -
        // 26 + 20 = y + 142.
        addRenderableWidget(Button.builder(Component.literal("RimSkin"), button -> ScreenNavigator.openMainScreen())
                .bounds(rimskin$panelX() + 8, rimskin$panelY() + PANEL_HEIGHT - 26, PANEL_WIDTH - 16, 20)
                .build());
    }

    /**
     * Runs just before TitleScreen hands off to Screen.extractRenderState, so the panel is emitted
     * ahead of whatever that call draws.
     */
    @Inject(method = "extractRenderState", at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/client/gui/screens/Screen;extractRenderState(Lnet/minecraft/client/gui/GuiGraphicsExtractor;IIF)V"
    ))
    private void rimskin$drawMainMenuPanel(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        int x = rimskin$panelX();
        int y = rimskin$panelY();

        // The shadow is offset 3 right and 4 down, then the gradient body, a 2-pixel accent strip
        // along the top and the border are layered over it in that order.
        graphics.fill(x + 3, y + 4, x + PANEL_WIDTH + 3, y + PANEL_HEIGHT + 4, RimSkinTheme.shadow());
        graphics.fillGradient(x, y, x + PANEL_WIDTH, y + PANEL_HEIGHT, RimSkinTheme.windowTop(), RimSkinTheme.windowBottom());
        graphics.fill(x, y, x + PANEL_WIDTH, y + 2, RimSkinTheme.accent());
        rimskin$border(graphics, x, y, PANEL_WIDTH, PANEL_HEIGHT, RimSkinTheme.border());

        String title = rimskin$playerName();
        // Centres the name: a 40-pixel-wide name starts at x + 45 - 20 = x + 25.
        graphics.text(font, Component.literal(title), x + PANEL_WIDTH / 2 - font.width(title) / 2, y + 12, RimSkinTheme.TEXT);
    }

    @Unique
    private String rimskin$playerName() {
        String name = Minecraft.getInstance().getUser().getName();
        // A null or blank user name falls back to "Player".
        if (name == null || name.isBlank()) return "Player";

        int maxWidth = PANEL_WIDTH - 12;
        if (font.width(name) <= maxWidth) return name;
        // Names wider than 78 pixels are cut to the widest prefix that fits, with no ellipsis
        // added.
        return font.plainSubstrByWidth(name, maxWidth);
    }

    @Unique
    private void rimskin$border(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int color) {
        // The far edges are drawn at x + width and y + height, so the outline spans width + 1 by
        // height + 1 pixels and its right and bottom lines sit just outside the filled body.
        graphics.fill(x, y, x + width, y + 1, color);
        graphics.fill(x, y + height, x + width, y + height + 1, color);
        graphics.fill(x, y, x + 1, y + height, color);
        graphics.fill(x + width, y, x + width + 1, y + height, color);
    }
}
