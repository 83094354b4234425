/*
 * Registers, through initialize, a listener on the event bus that writes each SkinReloadEvent and
 * its skin total to the mod log at info level.
 */
package com.torvavia.rimskin.debug;

import com.torvavia.rimskin.RimSkin;
import com.torvavia.rimskin.event.EventBus;
import com.torvavia.rimskin.event.skin.SkinReloadEvent;

public final class DebugListener {

    private DebugListener() {}

    public static void initialize() {

        EventBus.subscribe(
                SkinReloadEvent.class,
                event ->
                        RimSkin.LOGGER.info(
                                "[Debug] SkinReloadEvent fired ({} skins)",
                                event.getTotalSkins()
                        )
        );
    }
}
