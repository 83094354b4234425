/*
 * Four preview facing directions, each with a display label, stepped through in declaration order
 * by next().
 */
package com.torvavia.rimskin.client.viewmodel;

public enum PreviewDirection {
    FRONT("Front"),
    RIGHT("Right"),
    BACK("Back"),
    LEFT("Left");

    private final String displayName;

    PreviewDirection(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return this.displayName;
    }

    public PreviewDirection next() {
        PreviewDirection[] values = values();
        // The ordinal wraps around, so LEFT.next() is FRONT; reordering the constants changes the
        // cycle.
        return values[(this.ordinal() + 1) % values.length];
    }
}
