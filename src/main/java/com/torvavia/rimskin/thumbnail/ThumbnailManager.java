/*
 * Provides the thumbnails folder under the mod root and creates it on demand.
 */
package com.torvavia.rimskin.thumbnail;

import com.torvavia.rimskin.config.DirectoryManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class ThumbnailManager {

    public static final Path DIRECTORY =
            DirectoryManager.ROOT
                    .resolve("thumbnails");

    private ThumbnailManager() {}

    public static void initialize() {
        try {
            // Creates missing parent folders too and does nothing if the folder exists; a failure
            // becomes an unchecked exception.
            Files.createDirectories(DIRECTORY);
        } catch (IOException exception) {
            throw new RuntimeException(
                    "Failed creating thumbnail directory.",
                    exception
            );
        }
    }
}
