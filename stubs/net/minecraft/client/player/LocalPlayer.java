// Stand-in for Minecraft's LocalPlayer (the game is not served by any registry).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.network.chat.Component;

public class LocalPlayer {
    private final GameProfile profile;

    public LocalPlayer(GameProfile profile) {
        this.profile = profile;
    }

    public UUID getUUID() {
        return profile.id();
    }

    /**
     * Prints the line the player would see: in the action bar when overlay is true, else in chat.
     */
    public void displayClientMessage(Component message, boolean overlay) {
        System.out.println((overlay ? "[Action bar] " : "[Chat] ") + message.getString());
    }
}
