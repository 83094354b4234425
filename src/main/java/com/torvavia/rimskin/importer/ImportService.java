/*
 * Copies skin image files into the SKINS folder after checking them and tallies the outcomes for a
 * batch. importFile handles one path: it scans it, rejects hashes SkinDatabase already holds,
 * picks a destination according to the DuplicatePolicy and copies. importFiles runs importFile
 * over each path in turn, counts results in an ImportSummary, reloads SkinManager only if at least
 * one file was copied and logs the summary. importFolder feeds it the PNGs found under a folder.
 */
package com.torvavia.rimskin.importer;

import com.torvavia.rimskin.RimSkin;
import com.torvavia.rimskin.config.DirectoryManager;
import com.torvavia.rimskin.database.SkinDatabase;
import com.torvavia.rimskin.manager.SkinManager;
import com.torvavia.rimskin.skin.Skin;
import com.torvavia.rimskin.skin.SkinScanner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public final class ImportService {

    private ImportService() {}

    /**
     * Checks run in order: the file exists, it scans as a skin, its hash is unknown to
     * SkinDatabase, and under SKIP its name is free in SKINS. Only then is the file copied.
     */
    public static ImportResult importFile(
            Path source,
            DuplicatePolicy policy
    ) {

        // A missing source counts as COPY_FAILED, not INVALID_SKIN, so it lands in the failed
        // counter.
        if (!Files.exists(source)) {

            RimSkin.LOGGER.warn(
                    "Source file does not exist: {}",
                    source
            );

            return ImportResult.COPY_FAILED;
        }

        Skin skin = SkinScanner.scan(source);

        if (skin == null) {

            RimSkin.LOGGER.warn(
                    "Invalid skin: {}",
                    source.getFileName()
            );

            return ImportResult.INVALID_SKIN;
        }

        if (SkinDatabase.containsHash(skin.getHash())) {

            RimSkin.LOGGER.info(
                    "Duplicate skipped: {}",
                    skin.getName()
            );

            return ImportResult.DUPLICATE_HASH;
        }

        Path destination;

        // RENAME never overwrites: FileNameResolver returns the source name if free, else a
        // numbered one such as "skin (1).png".
        if (policy == DuplicatePolicy.RENAME) {

            destination =
                    FileNameResolver.resolve(
                            source.getFileName().toString()
                    );

        } else {

            // Under SKIP the target keeps the source name, and a file of that name in SKINS is
            // kept: the import is skipped as a duplicate.
            destination =
                    DirectoryManager.SKINS
                            .resolve(source.getFileName());

            if (Files.exists(destination)) {

                RimSkin.LOGGER.info(
                        "Duplicate skipped: {}",
                        skin.getName()
                );

                return ImportResult.DUPLICATE_HASH;
            }
        }

        try {

            // Both branches pick a path that was free when checked, so REPLACE_EXISTING only
            // matters if a file appears there between that check and the copy.
            Files.copy(
                    source,
                    destination,
                    StandardCopyOption.REPLACE_EXISTING
            );

            RimSkin.LOGGER.info(
                    "Imported {}",
                    destination.getFileName()
            );

            return ImportResult.IMPORTED;

        } catch (IOException exception) {

            RimSkin.LOGGER.error(
                    "Failed importing {}",
                    source.getFileName(),
                    exception
            );

            return ImportResult.COPY_FAILED;
        }
    }

    public static ImportSummary importFiles(
            Iterable<Path> files,
            DuplicatePolicy policy
    ) {

        ImportSummary summary = new ImportSummary();

        // Set only on IMPORTED, so a batch of duplicates, invalid or failed files does not trigger
        // a reload.
        boolean importedAny = false;

        for (Path file : files) {

            ImportResult result =
                    importFile(file, policy);

            // Each result bumps exactly one counter, so the four counts add up to the number of
            // paths processed.
            switch (result) {

                case IMPORTED -> {
                    summary.imported();
                    importedAny = true;
                }

                case DUPLICATE_HASH ->
                        summary.duplicate();

                case INVALID_SKIN ->
                        summary.invalid();

                case COPY_FAILED ->
                        summary.failed();
            }
        }

        if (importedAny) {
            SkinManager.reload();
        }

        RimSkin.LOGGER.info(
                summary.toString()
        );

        return summary;
    }

    public static ImportSummary importFolder(
            Path folder,
            DuplicatePolicy policy
    ) {

        // A missing or PNG-free folder yields an empty list, giving an all-zero summary and no
        // reload.
        return importFiles(
                FileCollector.collectPngFiles(folder),
                policy
        );
    }
}
