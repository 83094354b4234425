/*
 * Registers a key mapping, right shift by default, that toggles the RimSkin screen. A handler at
 * the end of each client tick drains queued presses, closing the screen when a RimSkinScreen is
 * showing and otherwise opening the main screen through ScreenNavigator. Until register has run,
 * getOpenKeyName reports "Unbound".
 */
package com.torvavia.rimskin.client.keybind;

import com.mojang.blaze3d.platform.InputConstants;
import com.torvavia.rimskin.RimSkin;
import com.torvavia.rimskin.client.gui.navigation.ScreenNavigator;
import com.torvavia.rimskin.client.gui.screen.RimSkinScreen;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import org.lwjgl.glfw.GLFW;

public final class RimSkinKeybinds {

    private static KeyMapping openKey;

    private RimSkinKeybinds() {
    }

    public static void register() {
        RimSkin.LOGGER.info("Registering RimSkin keybind...");

        openKey = KeyMappingHelper.registerKeyMapping(
                new KeyMapping(
                        "key.rimskin.open",
                        InputConstants.Type.KEYSYM,
                        GLFW.GLFW_KEY_RIGHT_SHIFT,
                        KeyMapping.Category.MISC));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // consumeClick takes one queued press per call, so several presses in one tick are
            // each handled.
            while (openKey.consumeClick()) {
                RimSkin.LOGGER.info("RimSkin key pressed.");

                if (client.gui.screen() instanceof RimSkinScreen) {
                    client.setScreenAndShow(null);
                    // Returning leaves any remaining presses queued for the next tick, where the
                    // screen is closed and the press reopens it.
                    return;
                }

                ScreenNavigator.openMainScreen();
            }
        });

        RimSkin.LOGGER.info("RimSkin keybind registered.");
    }

    public static String getOpenKeyName() {
        if (openKey == null) {
            return "Unbound";
        }

        return openKey.getTranslatedKeyMessage().getString();
    }
}
