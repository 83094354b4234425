// Stand-in for Minecraft's PlayerModelType (the game is not served by any registry).
package net.minecraft.world.entity.player;

public enum PlayerModelType {
    SLIM,
    WIDE
}
