/*
 * Mutable tally of import outcomes with one counter per ImportResult value, bumped by the
 * no-argument methods and read through getters or toString. It is not synchronized; each instance
 * is filled by a single loop in ImportService or ImportWorker.
 */
package com.torvavia.rimskin.importer;

public class ImportSummary {

    private int imported;

    private int duplicates;

    private int invalid;

    private int failed;

    public void imported() {
        imported++;
    }

    public void duplicate() {
        duplicates++;
    }

    public void invalid() {
        invalid++;
    }

    public void failed() {
        failed++;
    }

    public int getImported() {
        return imported;
    }

    public int getDuplicates() {
        return duplicates;
    }

    public int getInvalid() {
        return invalid;
    }

    public int getFailed() {
        return failed;
    }

    @Override
    public String toString() {

        // For two imports and one duplicate this reads "Imported: 2, Duplicates: 1, Invalid: 0,
        // Failed: 0" after the prefix.
        return String.format(
                "Import Summary -> Imported: %d, Duplicates: %d, Invalid: %d, Failed: %d",
                imported,
                duplicates,
                invalid,
                failed
        );
    }
}
