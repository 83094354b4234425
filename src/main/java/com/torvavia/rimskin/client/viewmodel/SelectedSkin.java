/*
 * Holds the currently selected skin as static state. Setting a skin also applies that skin's model
 * through SelectedModel, marks the sync state dirty, saves the config and shows a notice. Clearing
 * drops the selection without saving or notifying.
 */
package com.torvavia.rimskin.client.viewmodel;

import com.torvavia.rimskin.client.config.SelectedSkinConfig;
import com.torvavia.rimskin.client.ingame.LocalSkinTexture;
import com.torvavia.rimskin.client.network.ClientSkinSyncNetworking;
import com.torvavia.rimskin.client.notification.ClientNotifier;
import com.torvavia.rimskin.skin.Skin;

public final class SelectedSkin {
    private static Skin selected;

    private SelectedSkin() {}

    public static void set(Skin skin) {
        selected = skin;
        LocalSkinTexture.clearCache();
        // The model is only changed for a real skin; passing null keeps the current model.
        if (skin != null) {
            SelectedModel.set(skin.getModel());
        }
        ClientSkinSyncNetworking.markDirty();
        SelectedSkinConfig.saveCurrent();
        // Passing null still saves, but shows no notice.
        if (skin != null) {
            ClientNotifier.show("Skin selected");
        }
    }

    public static Skin get() {
        return selected;
    }

    public static boolean hasSelection() {
        return selected != null;
    }

    /**
     * Unlike set(null), this does not write the config.
     */
    public static void clear() {
        selected = null;
        LocalSkinTexture.clearCache();
        ClientSkinSyncNetworking.markDirty();
    }
}
