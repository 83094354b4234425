/*
 * Keeps the set of favorite skin hashes in memory and in favorites.json under the root directory.
 * isFavorite, toggle and size call initialize first, which loads the file at most once per run.
 * toggle flips a hash's membership, shows a notice and rewrites the whole file. The file is an
 * array of quoted strings, written by save and read back by a small character scanner in load.
 */
package com.torvavia.rimskin.client.library;

import com.torvavia.rimskin.RimSkin;
import com.torvavia.rimskin.client.notification.ClientNotifier;
import com.torvavia.rimskin.config.DirectoryManager;
import com.torvavia.rimskin.skin.Skin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

public final class FavoritesManager {

    private static final Path FILE = DirectoryManager.ROOT.resolve("favorites.json");
    private static final Set<String> FAVORITES = new HashSet<>();
    /**
     * Set before load runs, so a failed or partial load is never retried; the set keeps whatever
     * load managed to add.
     */
    private static boolean loaded;

    private FavoritesManager() {
    }

    public static void initialize() {
        if (loaded) {
            return;
        }

        loaded = true;
        load();
    }

    public static boolean isFavorite(Skin skin) {
        initialize();
        // Skins without a hash can never be favorites.
        if (skin == null || skin.getHash() == null) {
            return false;
        }

        return FAVORITES.contains(skin.getHash());
    }

    public static void toggle(Skin skin) {
        initialize();

        if (skin == null || skin.getHash() == null) {
            return;
        }

        if (FAVORITES.contains(skin.getHash())) {
            FAVORITES.remove(skin.getHash());
            ClientNotifier.show("Removed favorite");
        } else {
            FAVORITES.add(skin.getHash());
            ClientNotifier.show("Added favorite");
        }

        // Saved after every toggle; a write failure is only logged, so memory and file can differ
        // until a later save succeeds.
        save();
    }

    public static int size() {
        initialize();
        return FAVORITES.size();
    }

    private static void load() {
        FAVORITES.clear();

        try {
            Files.createDirectories(DirectoryManager.ROOT);

            if (Files.notExists(FILE)) {
                // A missing file is created as an empty array, and the set stays empty.
                Files.writeString(FILE, "[]\n");
                return;
            }

            // Every quoted string anywhere in the file becomes an entry. A backslash keeps the
            // next character literally, so \" and \\ round-trip with escape(); other escapes such
            // as \n come back as the bare letter.
            // Bytes that are not UTF-8 are decoded as replacement characters, not as a failure.
            String content = new String(Files.readAllBytes(FILE), StandardCharsets.UTF_8);
            StringBuilder token = new StringBuilder();
            boolean inside = false;
            boolean escaping = false;

            for (int i = 0; i < content.length(); i++) {
                char c = content.charAt(i);

                if (!inside) {
                    if (c == '"') {
                        inside = true;
                        // An opening quote starts a fresh token; everything between strings, such
                        // as brackets, commas and whitespace, is skipped.
                        token.setLength(0);
                    }
                    continue;
                }

                if (escaping) {
                    token.append(c);
                    escaping = false;
                    continue;
                }

                if (c == '\\') {
                    escaping = true;
                    continue;
                }

                if (c == '"') {
                    String value = token.toString();
                    // Blank strings are dropped, and a string still open at the end of the file is
                    // never added.
                    if (!value.isBlank()) {
                        FAVORITES.add(value);
                    }
                    inside = false;
                    continue;
                }

                token.append(c);
            }
        } catch (IOException e) {
            RimSkin.LOGGER.warn("Could not load RimSkin favorites.", e);
        }
    }

    private static void save() {
        try {
            Files.createDirectories(DirectoryManager.ROOT);

            StringBuilder content = new StringBuilder();
            content.append("[\n");

            int index = 0;
            // Entries are written in HashSet iteration order, so their order in the file can
            // change between saves.
            for (String hash : FAVORITES) {
                if (index > 0) {
                    content.append(",\n");
                }

                // Example: a hash a"b is written as "a\"b", which load reads back as a"b.
                content.append("  \"").append(escape(hash)).append("\"");
                index++;
            }

            content.append("\n]\n");
            Files.writeString(FILE, content.toString());
        } catch (IOException e) {
            RimSkin.LOGGER.warn("Could not save RimSkin favorites.", e);
        }
    }

    private static String escape(String value) {
        if (value == null) {
            return "";
        }

        return value
                .replace("\\", "\\\\")
                .replace("\"", "\\\"");
    }
}
