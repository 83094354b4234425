// Stand-in for Minecraft's KeyMapping (the game is not served by any registry).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new CopyOnWriteArrayList<>();

    private final int key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.key = key;
        ALL.add(this);
    }

    /**
     * Counts one press for every mapping bound to the key; false when none is.
     */
    public static boolean click(int key) {
        boolean bound = false;
        for (KeyMapping mapping : ALL) {
            if (mapping.key == key) {
                mapping.clickCount++;
                bound = true;
            }
        }
        return bound;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public Component getTranslatedKeyMessage() {
        // Only 340 and 344 get names here; the game names every key, so other keys read as Key
        // plus the code.
        return Component.literal(switch (key) {
            case 340 -> "Left Shift";
            case 344 -> "Right Shift";
            default -> "Key " + key;
        });
    }

    public record Category(Identifier id) {
        public static final Category MISC = new Category(Identifier.fromNamespaceAndPath("minecraft", "misc"));
    }
}
