// Stand-in for Minecraft's User (the game is not served by any registry; no sign-in service).
package net.minecraft.client;

import com.mojang.authlib.GameProfile;

public record User(GameProfile profile) {
    public String getName() {
        return profile.name();
    }
}
