/*
 * Lists every PNG under the skins folder, including subfolders, matching the extension
 * case-insensitively.
 */
package com.torvavia.rimskin.storage;

import com.torvavia.rimskin.config.DirectoryManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

public final class SkinStorage {

    private SkinStorage() {}

    public static Stream<Path> files()
            throws IOException {

        // Files.walk keeps directories open while the stream lives, so callers should close it,
        // for example with try-with-resources.
        return Files.walk(
                        DirectoryManager.SKINS
                )
                .filter(Files::isRegularFile)
                .filter(path ->
                        path.toString()
                                .toLowerCase()
                                .endsWith(".png")
                );
    }
}
