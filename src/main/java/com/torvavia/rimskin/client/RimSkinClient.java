/*
 * Client entry point that registers the /rimskin command and keybinds, loads the persisted
 * selected-skin, GUI and sync settings plus favorites, registers client networking and logs a
 * compatibility report.
 */
package com.torvavia.rimskin.client;

import com.torvavia.rimskin.RimSkin;
import com.torvavia.rimskin.client.command.RimSkinCommand;
import com.torvavia.rimskin.client.compat.CompatibilityReporter;
import com.torvavia.rimskin.client.config.ClientGuiSettings;
import com.torvavia.rimskin.client.config.ClientSyncSettings;
import com.torvavia.rimskin.client.config.SelectedSkinConfig;
import com.torvavia.rimskin.client.keybind.RimSkinKeybinds;
import com.torvavia.rimskin.client.library.FavoritesManager;
import com.torvavia.rimskin.client.network.ClientSkinSyncNetworking;

import net.fabricmc.api.ClientModInitializer;

/**
 * Client-side entry point for commands, keybinds, settings, and networking.
 */
public class RimSkinClient implements ClientModInitializer
{
    @Override
    public void onInitializeClient()
    {
        RimSkin.LOGGER.info("RimSkin client entrypoint loaded.");
        RimSkinCommand.register();
        RimSkinKeybinds.register();
        // Restores the saved selection only from skins that SkinDatabase already holds at this
        // moment; with a null or empty list it changes nothing.
        SelectedSkinConfig.initialize();
        ClientGuiSettings.initialize();
        ClientSyncSettings.initialize();
        FavoritesManager.initialize();
        ClientSkinSyncNetworking.registerClient();
        CompatibilityReporter.initialize();
        RimSkin.LOGGER.info("RimSkin client systems registered.");
    }
}
