/*
 * Draws a scrolling vertical list of the skins that SkinViewModel reports as visible, and handles
 * clicks, favourite toggles and step-wise selection moves on it. State is static: scrollOffset is
 * the index of the first card drawn, and lastHeight is the panel height from the latest render or
 * click, used by scrollUp and scrollDown because they take no height. render, click and
 * toggleFavoriteClick each recompute the same card layout (first card at y + 14, one card every 53
 * px, at most getMaxVisible cards), so hit tests line up with what was drawn. Every change of
 * selection goes through keepSelectionVisible, which shifts scrollOffset just enough to show the
 * selected card.
 */
package com.torvavia.rimskin.client.gui.widget;

import com.torvavia.rimskin.client.gui.theme.RimSkinTheme;
import com.torvavia.rimskin.client.library.FavoritesManager;
import com.torvavia.rimskin.client.viewmodel.SelectedSkin;
import com.torvavia.rimskin.client.viewmodel.SkinViewModel;
import com.torvavia.rimskin.skin.Skin;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.ARGB;

public final class SkinListWidget {
    /**
     * Card tops are SkinCard.HEIGHT + CARD_GAP = 53 px apart; the 7 px gap is not clickable.
     */
    private static final int CARD_GAP = 7;

    private static final int HEADER_HEIGHT = 10;
    private static final int SIDE_PADDING = 12;

    private static int scrollOffset = 0;
    /**
     * Default used by scrollUp and scrollDown until the first render or click supplies a real
     * height.
     */
    private static int lastHeight = 260;

    private SkinListWidget() {
    }

    public static void render(
            GuiGraphicsExtractor graphics,
            Font font,
            int x,
            int y,
            int width,
            int height
    ) {
        // Clamps before drawing because the visible list or the height may have shrunk since the
        // last frame, which could leave scrollOffset past the last full page.
        lastHeight = height;
        clampScroll(height);

        List<Skin> skins = SkinViewModel.getVisibleSkins();

        drawPanel(graphics, font, x, y, width, height, skins.size());

        if (skins.isEmpty()) {
            drawEmptyMessage(graphics, font, x, y, width, height);
            return;
        }

        int cardX = x + SIDE_PADDING;
        int cardY = y + HEADER_HEIGHT + 4;
        // The extra 6 px on the right leaves room for the scroll bar track drawn at x + width - 7.
        int cardWidth = width - (SIDE_PADDING * 2) - 6;

        int maxVisible = getMaxVisible(height);

        for (int i = scrollOffset, rendered = 0; i < skins.size() && rendered < maxVisible; i++, rendered++) {
            Skin skin = skins.get(i);
            // Compares by identity, so a card counts as selected only when it is the very instance
            // stored in SelectedSkin.
            boolean selected = SelectedSkin.hasSelection() && SelectedSkin.get() == skin;

            SkinCard.render(graphics, font, skin, cardX, cardY, cardWidth, selected);
            cardY += SkinCard.HEIGHT + CARD_GAP;
        }

        drawScrollBar(graphics, x, y, width, height, skins.size(), maxVisible);
    }

    public static boolean click(
            double mouseX,
            double mouseY,
            int x,
            int y,
            int width,
            int height
    ) {
        lastHeight = height;

        // Bounds are inclusive on both edges, matching the card hit test below.
        if (mouseX < x || mouseX > x + width) {
            return false;
        }

        if (mouseY < y || mouseY > y + height) {
            return false;
        }

        List<Skin> skins = SkinViewModel.getVisibleSkins();

        int cardX = x + SIDE_PADDING;
        int cardY = y + HEADER_HEIGHT + 4;
        int cardWidth = width - (SIDE_PADDING * 2) - 6;

        int maxVisible = getMaxVisible(height);

        for (int i = scrollOffset, rendered = 0; i < skins.size() && rendered < maxVisible; i++, rendered++) {
            Skin skin = skins.get(i);

            // Inclusive rectangle from cardY to cardY + 46, the same rectangle render drew for
            // this index.
            if (mouseX >= cardX
                    && mouseX <= cardX + cardWidth
                    && mouseY >= cardY
                    && mouseY <= cardY + SkinCard.HEIGHT) {
                SelectedSkin.set(skin);
                keepSelectionVisible(height);
                return true;
            }

            cardY += SkinCard.HEIGHT + CARD_GAP;
        }

        return false;
    }

    /**
     * Uses the same layout and hit test as click, but toggles the favourite state of the card
     * under the pointer instead of selecting it.
     */
    public static boolean toggleFavoriteClick(
            double mouseX,
            double mouseY,
            int x,
            int y,
            int width,
            int height
    ) {
        lastHeight = height;

        if (mouseX < x || mouseX > x + width) {
            return false;
        }

        if (mouseY < y || mouseY > y + height) {
            return false;
        }

        List<Skin> skins = SkinViewModel.getVisibleSkins();

        int cardX = x + SIDE_PADDING;
        int cardY = y + HEADER_HEIGHT + 4;
        int cardWidth = width - (SIDE_PADDING * 2) - 6;

        int maxVisible = getMaxVisible(height);

        for (int i = scrollOffset, rendered = 0; i < skins.size() && rendered < maxVisible; i++, rendered++) {
            Skin skin = skins.get(i);

            if (mouseX >= cardX
                    && mouseX <= cardX + cardWidth
                    && mouseY >= cardY
                    && mouseY <= cardY + SkinCard.HEIGHT) {
                FavoritesManager.toggle(skin);
                // Reloads the view model after the toggle so the scroll fix-up below works on the
                // refreshed visible list.
                SkinViewModel.reload();
                keepSelectionVisible(height);
                return true;
            }

            cardY += SkinCard.HEIGHT + CARD_GAP;
        }

        return false;
    }

    /**
     * Moves the selection by one entry rather than only shifting the view; the view follows
     * through keepSelectionVisible.
     */
    public static void scrollUp() {
        moveSelection(-1);
    }

    public static void scrollDown() {
        moveSelection(1);
    }

    /**
     * With no selection, or a selection missing from the visible list, the first skin is chosen
     * whatever the direction; otherwise the index steps and is clamped to the list, e.g. 5 skins,
     * index 4, +1 stays at 4.
     */
    private static void moveSelection(int amount) {
        List<Skin> skins = SkinViewModel.getVisibleSkins();

        if (skins.isEmpty()) {
            scrollOffset = 0;
            return;
        }

        int currentIndex = getSelectedIndex(skins);

        if (currentIndex < 0) {
            currentIndex = 0;
        } else {
            currentIndex += amount;
        }

        if (currentIndex < 0) {
            currentIndex = 0;
        }

        if (currentIndex >= skins.size()) {
            currentIndex = skins.size() - 1;
        }

        SelectedSkin.set(skins.get(currentIndex));
        // Uses lastHeight because this path is not given the panel height.
        keepSelectionVisible(lastHeight);
    }

    /**
     * Returns -1 both when nothing is selected and when the selected instance is not in the
     * visible list.
     */
    private static int getSelectedIndex(List<Skin> skins) {
        if (!SelectedSkin.hasSelection()) {
            return -1;
        }

        Skin selected = SelectedSkin.get();

        for (int i = 0; i < skins.size(); i++) {
            if (skins.get(i) == selected) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Scrolls the minimum needed: e.g. maxVisible 4, offset 0 and selected index 6 give offset 6 -
     * 4 + 1 = 3. A missing selection counts as index 0, which pulls the view back to the top.
     */
    private static void keepSelectionVisible(int height) {
        List<Skin> skins = SkinViewModel.getVisibleSkins();

        if (skins.isEmpty()) {
            scrollOffset = 0;
            return;
        }

        int selectedIndex = getSelectedIndex(skins);

        if (selectedIndex < 0) {
            selectedIndex = 0;
        }

        int maxVisible = getMaxVisible(height);

        if (selectedIndex < scrollOffset) {
            scrollOffset = selectedIndex;
        }

        if (selectedIndex >= scrollOffset + maxVisible) {
            scrollOffset = selectedIndex - maxVisible + 1;
        }

        clampScroll(height);
    }

    private static void clampScroll(int height) {
        // e.g. 10 skins with 4 visible gives a maximum offset of 6; a list that fits entirely
        // gives 0.
        int maxScroll = Math.max(0, SkinViewModel.getVisibleSkins().size() - getMaxVisible(height));

        if (scrollOffset < 0) {
            scrollOffset = 0;
        }

        if (scrollOffset > maxScroll) {
            scrollOffset = maxScroll;
        }
    }

    private static int getMaxVisible(int height) {
        // e.g. height 260 gives (260 - 20) / 53 = 4 cards; the floor of 1 keeps division and
        // paging working for very short panels.
        return Math.max(1, (height - HEADER_HEIGHT - 10) / (SkinCard.HEIGHT + CARD_GAP));
    }

    private static void drawPanel(
            GuiGraphicsExtractor graphics,
            Font font,
            int x,
            int y,
            int width,
            int height,
            int visibleCount
    ) {
        graphics.fillGradient(x, y, x + width, y + height, RimSkinTheme.panelTop(), RimSkinTheme.panelBottom());

        drawBorder(graphics, x, y, width, height, RimSkinTheme.border());
    }

    private static void drawScrollBar(
            GuiGraphicsExtractor graphics,
            int x,
            int y,
            int width,
            int height,
            int total,
            int maxVisible
    ) {
        // No scroll bar when every visible skin fits on one page.
        if (total <= maxVisible) {
            return;
        }

        int trackX = x + width - 7;
        int trackY = y + HEADER_HEIGHT + 4;
        int trackHeight = height - HEADER_HEIGHT - 12;

        graphics.fill(trackX, trackY, trackX + 2, trackY + trackHeight, ARGB.color(105, 0, 0, 0));

        // The thumb is proportional with a 18 px minimum, e.g. height 260 gives a 238 px track,
        // and 10 skins with 4 visible give a 95 px thumb.
        int thumbHeight = Math.max(18, trackHeight * maxVisible / total);
        int maxScroll = Math.max(1, total - maxVisible);
        // Maps scrollOffset onto the free track space, e.g. offset 3 of a maximum 6 puts the thumb
        // (238 - 95) * 3 / 6 = 71 px down.
        int thumbY = trackY + ((trackHeight - thumbHeight) * scrollOffset / maxScroll);

        graphics.fill(trackX - 1, thumbY, trackX + 3, thumbY + thumbHeight, RimSkinTheme.accent());
    }

    private static void drawEmptyMessage(
            GuiGraphicsExtractor graphics,
            Font font,
            int x,
            int y,
            int width,
            int height
    ) {
        String title = "No skins loaded";
        String detail = "Your library is empty";

        // Each line is centred horizontally by subtracting half its measured width from the
        // panel's midpoint.
        graphics.text(
                font,
                Component.literal(title),
                x + width / 2 - font.width(title) / 2,
                y + height / 2 - 12,
                RimSkinTheme.TEXT);

        graphics.text(
                font,
                Component.literal(detail),
                x + width / 2 - font.width(detail) / 2,
                y + height / 2 + 4,
                RimSkinTheme.MUTED);
    }

    /**
     * Unlike PreviewPanel's version, null or blank input gives an empty string here; overlong text
     * is cut to maxWidth minus 10 px with "..." appended.
     */
    private static String truncate(Font font, String value, int maxWidth) {
        if (value == null || value.isBlank()) {
            return "";
        }

        if (font.width(value) <= maxWidth) {
            return value;
        }

        return font.plainSubstrByWidth(value, Math.max(0, maxWidth - 10)) + "...";
    }

    /**
     * Same 1 px outline as the other widgets, with the right and bottom lines just outside the
     * filled area.
     */
    private static void drawBorder(GuiGraphicsExtractor graphics, int x, int y, int width, int height, int color) {
        graphics.fill(x, y, x + width, y + 1, color);
        graphics.fill(x, y + height, x + width, y + height + 1, color);
        graphics.fill(x, y, x + 1, y + height, color);
        graphics.fill(x + width, y, x + width + 1, y + height, color);
    }
}
