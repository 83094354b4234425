/*
 * Moves skin PNGs whose content hash repeats one already seen out of the skins tree and into the
 * duplicates folder under the root directory, keeping whichever file the walk reaches first for
 * each hash. moveDuplicateSkins hashes each .png through SkinScanner, and uniqueDestination picks
 * a free name so no earlier duplicate is overwritten.
 */
package com.torvavia.rimskin.client.library;

import com.torvavia.rimskin.RimSkin;
import com.torvavia.rimskin.config.DirectoryManager;
import com.torvavia.rimskin.skin.Skin;
import com.torvavia.rimskin.skin.SkinScanner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

public final class DuplicateCleaner {

    private static final Path DUPLICATES = DirectoryManager.ROOT.resolve("duplicates");

    private DuplicateCleaner() {
    }

    public static int moveDuplicateSkins() {
        int moved = 0;
        Set<String> seenHashes = new HashSet<>();

        try {
            Files.createDirectories(DUPLICATES);

            try (Stream<Path> paths = Files.walk(DirectoryManager.SKINS)) {
                // toList collects every path before any move, so moving files does not disturb the
                // open walk.
                for (Path path : paths.filter(Files::isRegularFile).filter(DuplicateCleaner::isPng).toList()) {
                    Skin skin = SkinScanner.scan(path);
                    // Files that fail to scan or have no hash stay where they are and never count
                    // as seen.
                    if (skin == null || skin.getHash() == null) {
                        continue;
                    }

                    // Set.add returns false for a hash already present, which marks this file as a
                    // later copy.
                    if (!seenHashes.add(skin.getHash())) {
                        Path destination = uniqueDestination(path.getFileName().toString());
                        Files.move(path, destination, StandardCopyOption.REPLACE_EXISTING);
                        moved++;
                    }
                }
            }
        } catch (IOException e) {
            // An I/O failure stops the whole pass; files moved before it are still counted.
            RimSkin.LOGGER.warn("Could not clean RimSkin duplicates.", e);
        }

        return moved;
    }

    /**
     * Example: if duplicates/steve.png exists, it tries "steve (1).png", then "steve (2).png", and
     * so on until one is free.
     */
    private static Path uniqueDestination(String fileName) {
        Path destination = DUPLICATES.resolve(fileName);
        if (Files.notExists(destination)) {
            return destination;
        }

        String name = fileName;
        String extension = "";
        int dot = fileName.lastIndexOf('.');
        // dot > 0 keeps a name that starts with its only dot whole, so ".png" becomes ".png (1)".
        if (dot > 0) {
            name = fileName.substring(0, dot);
            extension = fileName.substring(dot);
        }

        int index = 1;
        while (true) {
            Path candidate = DUPLICATES.resolve(name + " (" + index + ")" + extension);
            if (Files.notExists(candidate)) {
                return candidate;
            }
            index++;
        }
    }

    private static boolean isPng(Path path) {
        return path.getFileName().toString().toLowerCase().endsWith(".png");
    }
}
