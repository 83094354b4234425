/*
 * Announces that an import job is starting and how many tasks it holds, as posted by ImportWorker.
 */
package com.torvavia.rimskin.event.importer;

import com.torvavia.rimskin.event.Event;

public class ImportStartedEvent implements Event {

    private final int totalFiles;

    public ImportStartedEvent(
            int totalFiles
    ) {
        this.totalFiles = totalFiles;
    }

    public int getTotalFiles() {
        return totalFiles;
    }
}
