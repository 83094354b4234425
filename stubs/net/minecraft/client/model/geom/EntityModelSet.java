// Stand-in for Minecraft's EntityModelSet (the game is not served by any registry; no models here).
package net.minecraft.client.model.geom;

public final class EntityModelSet {
}
