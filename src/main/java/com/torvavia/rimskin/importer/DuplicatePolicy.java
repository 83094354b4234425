/*
 * Tells ImportService whether to skip or renumber when the target file name is already taken in
 * SKINS.
 */
package com.torvavia.rimskin.importer;

public enum DuplicatePolicy {
    SKIP,
    RENAME
}
