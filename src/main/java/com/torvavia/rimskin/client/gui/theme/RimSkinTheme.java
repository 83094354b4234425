/*
 * Builds the GUI colour palette as packed ARGB ints: fixed text colours, plus panel, border and
 * backdrop colours that are blended toward the user's accent colour and faded by the user's
 * transparency setting. Every accessor reads ClientGuiSettings on each call, so callers get
 * current colours without caching anything. Each background accessor passes a base colour, a
 * default alpha and a tint percent to background(), which runs each channel through mix() and the
 * alpha through backgroundAlpha().
 */
package com.torvavia.rimskin.client.gui.theme;

import com.torvavia.rimskin.client.config.ClientGuiSettings;

import net.minecraft.util.ARGB;

public final class RimSkinTheme {
    public static final int TEXT = ARGB.color(255, 245, 245, 245);
    public static final int SUBTEXT = ARGB.color(255, 166, 177, 184);
    public static final int MUTED = ARGB.color(255, 105, 113, 120);
    public static final int SUCCESS = ARGB.color(255, 114, 220, 155);
    public static final int ERROR = ARGB.color(255, 230, 118, 118);
    public static final int GOLD = ARGB.color(255, 244, 190, 86);

    private RimSkinTheme() {
    }

    public static int backdropTop() {
        return background(230, 1, 1, 2, 4);
    }

    public static int backdropBottom() {
        return background(245, 0, 0, 0, 3);
    }

    public static int windowTop() {
        return background(224, 4, 5, 7, 10);
    }

    public static int windowBottom() {
        return background(238, 2, 3, 5, 8);
    }

    public static int header() {
        return background(120, 58, 62, 66, 18);
    }

    public static int panelTop() {
        return background(220, 17, 19, 22, 12);
    }

    public static int panelBottom() {
        return background(225, 9, 11, 14, 9);
    }

    public static int panelRaisedTop() {
        return background(235, 94, 99, 104, 22);
    }

    public static int panelRaisedBottom() {
        return background(235, 60, 64, 70, 18);
    }

    public static int selectedTop() {
        return background(235, 48, 58, 64, 34);
    }

    public static int selectedBottom() {
        return background(235, 28, 35, 42, 28);
    }

    public static int border() {
        return background(210, 124, 128, 132, 42);
    }

    public static int borderSoft() {
        return background(135, 69, 75, 84, 34);
    }

    public static int shadow() {
        // Fades with the transparency setting like the backgrounds, but stays pure black because
        // it never goes through mix().
        return ARGB.color(backgroundAlpha(125), 0, 0, 0);
    }

    public static int accent() {
        return ARGB.color(255,
                ClientGuiSettings.accentRed(),
                ClientGuiSettings.accentGreen(),
                ClientGuiSettings.accentBlue());
    }

    /**
     * Each accent channel is scaled to 42 percent with integer division, e.g. an accent red of 200
     * gives 200 * 42 / 100 = 84.
     */
    public static int accentDark() {
        return ARGB.color(255,
                ClientGuiSettings.accentRed() * 42 / 100,
                ClientGuiSettings.accentGreen() * 42 / 100,
                ClientGuiSettings.accentBlue() * 42 / 100);
    }

    /**
     * Worked example for panelTop's red: base 17, accent red 200, tint 12 gives 17 + 183 * 12 /
     * 100 = 17 + 21 = 38.
     */
    private static int background(int alpha, int red, int green, int blue, int tintPercent) {
        return ARGB.color(
                backgroundAlpha(alpha),
                mix(red, ClientGuiSettings.accentRed(), tintPercent),
                mix(green, ClientGuiSettings.accentGreen(), tintPercent),
                mix(blue, ClientGuiSettings.accentBlue(), tintPercent));
    }

    /**
     * A transparency of 0 or less forces full opacity and 100 or more forces full transparency,
     * whatever the default. In between the default is scaled, e.g. default 220 at 25 percent
     * transparency gives 220 * 75 / 100 = 165.
     */
    private static int backgroundAlpha(int defaultAlpha) {
        int transparency = ClientGuiSettings.transparencyPercent();
        if (transparency <= 0) {
            return 255;
        }

        if (transparency >= 100) {
            return 0;
        }

        return defaultAlpha * (100 - transparency) / 100;
    }

    /**
     * Linear blend by integer percent, truncating toward zero; a tint below the base gives a
     * negative step, e.g. base 94, tint 0, 22 percent gives 94 - 20 = 74.
     */
    private static int mix(int base, int tint, int tintPercent) {
        return base + (tint - base) * tintPercent / 100;
    }
}
