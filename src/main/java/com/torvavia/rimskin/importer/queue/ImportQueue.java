/*
 * Unbounded first-in, first-out queue of import jobs paired with its own worker thread, so
 * submitted jobs are processed one after another in arrival order.
 */
package com.torvavia.rimskin.importer.queue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ImportQueue {

    private final BlockingQueue<ImportJob> queue =
            new LinkedBlockingQueue<>();

    /**
     * The field initializer runs before the constructor body, so the worker exists and holds this
     * queue before start is called.
     */
    private final ImportWorker worker =
            new ImportWorker(this);

    public ImportQueue() {
        worker.start();
    }

    public void submit(ImportJob job) {
        // Empty jobs are dropped; offer on an unbounded LinkedBlockingQueue does not fail for lack
        // of room.
        if (!job.isEmpty()) {
            queue.offer(job);
        }
    }

    protected ImportJob take()
            throws InterruptedException {

        return queue.take();
    }

    public int size() {
        return queue.size();
    }
}
