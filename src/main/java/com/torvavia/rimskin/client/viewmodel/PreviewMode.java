/*
 * Two preview modes with labels; next() alternates between them in declaration order.
 */
package com.torvavia.rimskin.client.viewmodel;

public enum PreviewMode {
    BODY("Body"),
    HEAD("Head");

    private final String displayName;

    PreviewMode(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return this.displayName;
    }

    public PreviewMode next() {
        PreviewMode[] values = values();
        // With two constants, (ordinal + 1) % 2 flips BODY to HEAD and back.
        return values[(this.ordinal() + 1) % values.length];
    }
}
