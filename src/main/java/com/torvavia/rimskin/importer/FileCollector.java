/*
 * Lists every regular file under a folder tree whose name ends in .png, ignoring case.
 */
package com.torvavia.rimskin.importer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public final class FileCollector {

    private FileCollector() {}

    public static List<Path> collectPngFiles(Path root) {
        List<Path> files = new ArrayList<>();

        // A missing root gives an empty list rather than an error.
        if (Files.notExists(root)) {
            return files;
        }

        // try-with-resources closes the directory stream; an IOException thrown while opening the
        // walk is swallowed and the list is returned as it stands.
        try (Stream<Path> paths = Files.walk(root)) {
            paths
                    .filter(Files::isRegularFile)
                    .filter(path -> {
                        // Lower-casing lets names such as A.PNG match the suffix test.
                        String name = path.getFileName()
                                .toString()
                                .toLowerCase();

                        return name.endsWith(".png");
                    })
                    .forEach(files::add);

        } catch (IOException ignored) {
        }

        return files;
    }
}
