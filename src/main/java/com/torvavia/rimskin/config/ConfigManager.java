/*
 * Creates the four JSON data files under the RimSkin root, each with an empty object or array, the
 * first time it runs. Existing files are never overwritten. The root folder must already exist, as
 * DirectoryManager.initialize makes it; otherwise the writes fail and are only logged.
 */
package com.torvavia.rimskin.config;

import com.torvavia.rimskin.RimSkin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class ConfigManager {
    public static final Path CONFIG = DirectoryManager.ROOT.resolve("config.json");

    public static final Path FAVORITES = DirectoryManager.ROOT.resolve("favorites.json");

    public static final Path RECENT = DirectoryManager.ROOT.resolve("recent.json");

    public static final Path COLLECTIONS = DirectoryManager.ROOT.resolve("collections.json");

    private ConfigManager() {}

    public static void initialize() {
        createJson(CONFIG, "{}");
        createJson(FAVORITES, "[]");
        createJson(RECENT, "[]");
        createJson(COLLECTIONS, "[]");
    }

    /**
     * Each file is handled on its own, so one failed write is logged and the others are still
     * tried.
     */
    private static void createJson(Path file, String defaultContent) {
        try {
            if (Files.notExists(file)) {
                Files.writeString(file, defaultContent);
                RimSkin.LOGGER.info("Created {}", file.getFileName());
            }
        } catch (IOException e) {
            RimSkin.LOGGER.error("Failed creating {}", file.getFileName(), e);
        }
    }
}
