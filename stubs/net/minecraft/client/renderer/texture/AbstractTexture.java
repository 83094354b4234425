// Stand-in for Minecraft's AbstractTexture (the game's renderer is not served by any registry).
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    @Override
    public void close() {
    }
}
