/*
 * Keeps the current skin model, CLASSIC or SLIM, as static state. Every change clears the local
 * skin texture cache, marks the sync state dirty and saves the config, in that order, so the
 * preview, the server and the saved file all follow the new model.
 */
package com.torvavia.rimskin.client.viewmodel;

import com.torvavia.rimskin.client.config.SelectedSkinConfig;
import com.torvavia.rimskin.client.ingame.LocalSkinTexture;
import com.torvavia.rimskin.client.network.ClientSkinSyncNetworking;
import com.torvavia.rimskin.skin.SkinModel;

public final class SelectedModel {
    private static SkinModel selected = SkinModel.CLASSIC;

    private SelectedModel() {}

    public static void set(SkinModel model) {
        // A null model falls back to CLASSIC and still runs the same three follow-up steps.
        if (model == null) {
            selected = SkinModel.CLASSIC;
            LocalSkinTexture.clearCache();
            ClientSkinSyncNetworking.markDirty();
            SelectedSkinConfig.saveCurrent();
            return;
        }
        selected = model;
        LocalSkinTexture.clearCache();
        ClientSkinSyncNetworking.markDirty();
        SelectedSkinConfig.saveCurrent();
    }

    public static SkinModel get() {
        return selected;
    }

    public static boolean isClassic() {
        return selected == SkinModel.CLASSIC;
    }

    public static boolean isSlim() {
        return selected == SkinModel.SLIM;
    }

    /**
     * Any value other than SLIM is labelled "Classic".
     */
    public static String getDisplayName() {
        if (selected == SkinModel.SLIM) {
            return "Slim";
        }
        return "Classic";
    }
}
