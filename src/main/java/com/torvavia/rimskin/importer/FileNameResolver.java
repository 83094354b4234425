/*
 * Picks a free path in the SKINS folder for a file name, inserting a counter before the extension
 * when the plain name is taken.
 */
package com.torvavia.rimskin.importer;

import com.torvavia.rimskin.config.DirectoryManager;

import java.nio.file.Files;
import java.nio.file.Path;

public final class FileNameResolver {

    private FileNameResolver() {}

    public static Path resolve(String fileName) {
        Path file =
                DirectoryManager.SKINS.resolve(fileName);

        if (!Files.exists(file)) {
            return file;
        }

        // Splitting at the last dot keeps multi-dot names whole: for "my.skin.png" the base is
        // "my.skin" and the extension ".png".
        String base =
                fileName.substring(
                        0,
                        fileName.lastIndexOf('.')
                );

        String extension =
                fileName.substring(
                        fileName.lastIndexOf('.')
                );

        // Counting starts at 1 and rises until a free name turns up, e.g. with "skin.png" and
        // "skin (1).png" both present the result is "skin (2).png".
        int number = 1;

        while (true) {

            Path candidate =
                    DirectoryManager.SKINS.resolve(
                            base
                                    + " ("
                                    + number
                                    + ")"
                                    + extension
                    );

            if (!Files.exists(candidate)) {
                return candidate;
            }

            number++;
        }
    }
}
