/*
 * Background thread that drains ImportQueue one job at a time. For each job it posts
 * ImportStartedEvent, imports every task through ImportService.importFile while counting results
 * and posting ImportProgressEvent after each file, then reloads SkinManager, posts
 * ImportFinishedEvent with the summary and logs it. Tasks run sequentially, so later files see
 * what earlier ones copied into SKINS.
 */
package com.torvavia.rimskin.importer.queue;

import com.torvavia.rimskin.RimSkin;
import com.torvavia.rimskin.event.EventBus;
import com.torvavia.rimskin.event.importer.ImportFinishedEvent;
import com.torvavia.rimskin.event.importer.ImportProgressEvent;
import com.torvavia.rimskin.event.importer.ImportStartedEvent;
import com.torvavia.rimskin.importer.ImportResult;
import com.torvavia.rimskin.importer.ImportService;
import com.torvavia.rimskin.importer.ImportSummary;
import com.torvavia.rimskin.manager.SkinManager;

public class ImportWorker extends Thread {

    private final ImportQueue queue;

    public ImportWorker(
            ImportQueue queue
    ) {
        super("RimSkin Import Worker");
        this.queue = queue;
        // Daemon status lets the JVM exit while the worker waits in take; it must be set before
        // start, which ImportQueue calls only after construction.
        setDaemon(true);
    }

    @Override
    public void run() {

        RimSkin.LOGGER.info(
                "Import worker started."
        );

        // take blocks until a job arrives; the loop ends once the interrupt flag is set.
        while (!isInterrupted()) {

            try {

                ImportJob job = queue.take();

                RimSkin.LOGGER.info(
                        "Processing import job ({} tasks)...",
                        job.size()
                );

                EventBus.post(
                        new ImportStartedEvent(
                                job.size()
                        )
                );

                // A fresh summary per job keeps counts from carrying over between jobs.
                ImportSummary summary =
                        new ImportSummary();

                int completed = 0;

                for (ImportTask task : job.getTasks()) {

                    ImportResult result =
                            ImportService.importFile(
                                    task.path(),
                                    task.duplicatePolicy()
                            );

                    switch (result) {
                        case IMPORTED -> summary.imported();
                        case DUPLICATE_HASH -> summary.duplicate();
                        case INVALID_SKIN -> summary.invalid();
                        case COPY_FAILED -> summary.failed();
                    }

                    // Every result counts as progress, e.g. the third of five tasks posts an
                    // ImportProgressEvent with 3 and 5.
                    completed++;

                    EventBus.post(
                            new ImportProgressEvent(
                                    completed,
                                    job.size()
                            )
                    );
                }

                // Unlike ImportService.importFiles, this reloads after every job, even when
                // nothing was imported.
                SkinManager.reload();

                EventBus.post(
                        new ImportFinishedEvent(
                                summary
                        )
                );

                RimSkin.LOGGER.info(
                        summary.toString()
                );

            } catch (InterruptedException exception) {
                // take clears the interrupt flag when it throws, so interrupting again restores it
                // and the while test then ends the loop.
                interrupt();
            } catch (Exception exception) {
                // Any other exception is logged and the loop goes on to the next job; whatever of
                // the failed job came after the throw, including the reload and finished event, is
                // skipped.
                RimSkin.LOGGER.error(
                        "Import worker crashed.",
                        exception
                );
            }
        }
    }
}
