/*
 * Carries the number of skins present after a reload; DebugListener logs this count when the event
 * arrives.
 */
package com.torvavia.rimskin.event.skin;

import com.torvavia.rimskin.event.Event;

public class SkinReloadEvent implements Event {

    private final int totalSkins;

    public SkinReloadEvent(
            int totalSkins
    ) {
        this.totalSkins = totalSkins;
    }

    public int getTotalSkins() {
        return totalSkins;
    }
}
