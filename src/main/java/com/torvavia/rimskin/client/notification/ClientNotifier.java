/*
 * Shows a short notice to the player: every non-blank message is logged at once, then shown on the
 * client thread as a prefixed chat component. The in-game display is skipped while no player
 * exists, and if the display method can't be found or called reflectively, the message is logged a
 * second time instead.
 */
package com.torvavia.rimskin.client.notification;

import com.torvavia.rimskin.RimSkin;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class ClientNotifier {
    private ClientNotifier() {}

    public static void show(String message) {
        if (message == null || message.isBlank()) {
            return;
        }
        RimSkin.LOGGER.info("[RimSkin Notice] {}", message);
        Minecraft client = Minecraft.getInstance();
        if (client == null) {
            return;
        }
        // Hands the display step to the client's task queue, so show may be called from any
        // thread.
        client.execute(() -> showOnClient(client, message));
    }

    private static void showOnClient(Minecraft client, String message) {
        if (client.player == null) {
            return;
        }
        try {
            // Shown as an action bar overlay; falls back to the log if the method can't be called
            client.player.getClass()
                    .getMethod("displayClientMessage", Component.class, boolean.class)
                    .invoke(client.player, Component.literal("RimSkin: " + message), true);
        } catch (ReflectiveOperationException ignored) {
            RimSkin.LOGGER.info("RimSkin: {}", message);
        }
    }
}
