/*
 * Carries the ImportSummary of a finished import job; ImportWorker posts it once per job, after
 * reloading skins.
 */
package com.torvavia.rimskin.event.importer;

import com.torvavia.rimskin.event.Event;
import com.torvavia.rimskin.importer.ImportSummary;

public class ImportFinishedEvent implements Event {

    private final ImportSummary summary;

    public ImportFinishedEvent(
            ImportSummary summary
    ) {
        this.summary = summary;
    }

    public ImportSummary getSummary() {
        return summary;
    }
}
