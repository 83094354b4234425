/*
 * Holds the preview direction, mode and scale as process-wide static state with no
 * synchronization. Callers step each value with the cycle methods and read the current value or
 * its label.
 */
package com.torvavia.rimskin.client.viewmodel;

public final class PreviewSettings {
    private static PreviewDirection direction = PreviewDirection.FRONT;
    private static PreviewMode mode = PreviewMode.BODY;
    /**
     * Starts at 3 and only changes through cycleScale, so it always stays within 2 to 4.
     */
    private static int scale = 3;

    private PreviewSettings() {}

    public static PreviewDirection direction() {
        return direction;
    }

    public static PreviewMode mode() {
        return mode;
    }

    public static int scale() {
        return scale;
    }

    public static void cycleDirection() {
        direction = direction.next();
    }

    public static void cycleMode() {
        mode = mode.next();
    }

    /**
     * Steps through 3, 4, 2, 3, and so on: from 4 or above it wraps to 2, otherwise it adds one.
     */
    public static void cycleScale() {
        if (scale >= 4) {
            scale = 2;
            return;
        }
        scale++;
    }

    public static String directionLabel() {
        return direction.displayName();
    }

    public static String modeLabel() {
        return mode.displayName();
    }

    /**
     * For example, a scale of 3 gives "3x".
     */
    public static String sizeLabel() {
        return scale + "x";
    }
}
