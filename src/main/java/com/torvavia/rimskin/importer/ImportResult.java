/*
 * Outcome of one file import; each value maps to one summary counter.
 */
package com.torvavia.rimskin.importer;

public enum ImportResult {
    IMPORTED,
    DUPLICATE_HASH,
    INVALID_SKIN,
    COPY_FAILED
}
