// Stand-in for Fabric API's KeyMappingHelper (not served by any registry): a KeyMapping joins the
// game's key list when it is made, so this hands it back.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private KeyMappingHelper() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
        return keyMapping;
    }
}
