/*
 * Static helpers that open a new RimSkinScreen, or pass null to the client's setScreenAndShow; the
 * private constructor keeps the class from being instantiated.
 */
package com.torvavia.rimskin.client.gui.navigation;

import com.torvavia.rimskin.client.gui.screen.RimSkinScreen;

import net.minecraft.client.Minecraft;

public final class ScreenNavigator {

    private ScreenNavigator() {
    }

    public static void openMainScreen() {
        Minecraft client = Minecraft.getInstance();
        client.setScreenAndShow(new RimSkinScreen());
    }

    public static void close() {
        Minecraft.getInstance().setScreenAndShow(null);
    }
}
