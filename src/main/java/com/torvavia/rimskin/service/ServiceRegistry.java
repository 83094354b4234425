/*
 * Holds one shared ImportQueue; getImportQueue returns null until initialize runs, and each
 * initialize call replaces the queue.
 */
package com.torvavia.rimskin.service;

import com.torvavia.rimskin.importer.queue.ImportQueue;

public final class ServiceRegistry {

    private static ImportQueue importQueue;

    private ServiceRegistry() {}

    public static void initialize() {

        importQueue =
                new ImportQueue();
    }

    public static ImportQueue getImportQueue() {
        return importQueue;
    }
}
