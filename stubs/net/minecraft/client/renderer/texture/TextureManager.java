// Stand-in for Minecraft's TextureManager (the game's renderer is not served by any registry).
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new ConcurrentHashMap<>();

    /**
     * A texture registered again under the same id replaces and closes the old one.
     */
    public void register(Identifier id, AbstractTexture texture) {
        AbstractTexture old = textures.put(id, texture);
        if (old != null && old != texture) {
            old.close();
        }
    }

    public void release(Identifier id) {
        AbstractTexture old = textures.remove(id);
        if (old != null) {
            old.close();
        }
    }

    /**
     * Null when nothing is registered under the id.
     */
    public AbstractTexture getTexture(Identifier id) {
        return textures.get(id);
    }
}
