/*
 * Defines the RimSkin folder layout as paths relative to the working directory, and creates them
 * all at startup.
 */
package com.torvavia.rimskin.config;

import com.torvavia.rimskin.RimSkin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class DirectoryManager {

    public static final Path ROOT = Path.of("config", "rimskin");

    public static final Path SKINS = ROOT.resolve("skins");

    public static final Path CACHE = ROOT.resolve("cache");

    public static final Path THUMBNAILS = ROOT.resolve("thumbnails");

    private DirectoryManager() {
    }

    public static void initialize() {
        // createDirectories does nothing for folders that already exist; the first IOException
        // stops the remaining folders and is only logged.
        try {
            Files.createDirectories(ROOT);
            Files.createDirectories(SKINS);
            Files.createDirectories(CACHE);
            Files.createDirectories(THUMBNAILS);
            RimSkin.LOGGER.info("Created RimSkin directories.");

        } catch (IOException e) {
            RimSkin.LOGGER.error("Unable to create RimSkin directories.", e);
        }
    }
}
