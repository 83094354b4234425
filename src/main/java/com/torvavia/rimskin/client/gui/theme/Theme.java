/*
 * Fixed grey-and-blue ARGB constants; unlike RimSkinTheme, none of these values read user
 * settings, so they never change at runtime.
 */
package com.torvavia.rimskin.client.gui.theme;

import net.minecraft.util.ARGB;

public final class Theme {
    private Theme() {}

    public static final int BACKGROUND = ARGB.color(220, 25, 25, 25);
    public static final int PANEL = ARGB.color(220, 40, 40, 40);
    public static final int PANEL_LIGHT = ARGB.color(220, 55, 55, 55);

    public static final int TEXT = ARGB.color(255, 255, 255, 255);
    public static final int SUBTEXT = ARGB.color(255, 170, 170, 170);

    public static final int ACCENT = ARGB.color(255, 0, 170, 255); // blue accent
}
