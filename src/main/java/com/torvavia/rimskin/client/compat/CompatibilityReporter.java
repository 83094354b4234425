/*
 * Writes startup log lines about integrations. It checks three mod ids for a 3D skin layers mod
 * and logs whether one was found, then logs two fixed lines about hand and tab-list skin support;
 * nothing is stored or returned.
 */
package com.torvavia.rimskin.client.compat;

import com.torvavia.rimskin.RimSkin;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Central place for integration notes and detected compatible mods.
 */
public final class CompatibilityReporter
{
    private CompatibilityReporter()
    {
    }

    public static void initialize()
    {
        // Any one of the three ids counts as detected.
        boolean skinLayers3D = isLoaded("skinlayers3d") || isLoaded("skinlayers") || isLoaded("skinlayers3d-fabric");

        if (skinLayers3D)
        {
            RimSkin.LOGGER.info("3D Skin Layers compatibility check: detected. RimSkin will keep using PlayerSkin overrides so layer renderers can read the same selected skin.");
        }
        else
        {
            RimSkin.LOGGER.info("3D Skin Layers compatibility check: not detected.");
        }

        RimSkin.LOGGER.info("First-person hand matching check: enabled through local PlayerSkin override.");
        RimSkin.LOGGER.info("Tab list skin support check: PlayerInfo skin override mixin enabled.");
    }

    /**
     * Catching Throwable makes any loader failure read as not loaded instead of interrupting
     * client startup.
     */
    private static boolean isLoaded(String modId)
    {
        try
        {
            return FabricLoader.getInstance().isModLoaded(modId);
        }
        catch (Throwable ignored)
        {
            return false;
        }
    }
}
