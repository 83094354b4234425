package com.torvavia.rimskin.event.importer;

import com.torvavia.rimskin.event.Event;

/**
 * Posted after each task of a job, with the tasks done so far and the job's task count.
 */
public class ImportProgressEvent implements Event {

    private final int completed;

    private final int total;

    public ImportProgressEvent(
            int completed,
            int total
    ) {
        this.completed = completed;
        this.total = total;
    }

    public int getCompleted() {
        return completed;
    }

    public int getTotal() {
        return total;
    }
}
