package com.torvavia.rimskin.importer.queue;

import java.util.ArrayList;
import java.util.List;

/**
 * The tasks of one import run, in the order they were added.
 */
public class ImportJob {

    private final List<ImportTask> tasks =
            new ArrayList<>();

    public void addTask(ImportTask task) {
        tasks.add(task);
    }

    public boolean isEmpty() {
        return tasks.isEmpty();
    }

    public int size() {
        return tasks.size();
    }

    public List<ImportTask> getTasks() {
        return List.copyOf(tasks);
    }
}
