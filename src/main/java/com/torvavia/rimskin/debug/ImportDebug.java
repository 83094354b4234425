/*
 * Builds one import job from every PNG found under a fixed local folder, each task using the
 * RENAME policy, and hands it to the import queue held by ServiceRegistry.
 */
package com.torvavia.rimskin.debug;

import com.torvavia.rimskin.importer.DuplicatePolicy;
import com.torvavia.rimskin.importer.FileCollector;
import com.torvavia.rimskin.importer.queue.ImportJob;
import com.torvavia.rimskin.importer.queue.ImportTask;
import com.torvavia.rimskin.service.ServiceRegistry;

import java.nio.file.Path;

public final class ImportDebug {

    private ImportDebug() {}

    public static void run() {
        ImportJob job = new ImportJob();

        // collectPngFiles returns an empty list when the folder is absent, leaving the job with no
        // tasks.
        FileCollector.collectPngFiles(
                Path.of("C:/Users/user/Desktop/Anime Skins")
        ).forEach(
                path -> job.addTask(
                        new ImportTask(
                                path,
                                DuplicatePolicy.RENAME
                        )
                )
        );

        ServiceRegistry.getImportQueue().submit(job);
    }
}
