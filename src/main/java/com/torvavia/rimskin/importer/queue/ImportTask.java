/*
 * One file to import together with the DuplicatePolicy to apply to it.
 */
package com.torvavia.rimskin.importer.queue;

import com.torvavia.rimskin.importer.DuplicatePolicy;

import java.nio.file.Path;

public record ImportTask(
        Path path,
        DuplicatePolicy duplicatePolicy
) {}
