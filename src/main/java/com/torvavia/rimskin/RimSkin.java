/*
 * Common entry point run by Fabric's onInitialize. It logs a banner, then in a fixed order creates
 * the RimSkin folders, loads config, sets up the service registry and common networking, starts
 * the debug listener and skin manager, launches a skin folder watcher, runs import debugging and
 * logs success.
 */
package com.torvavia.rimskin;

import com.torvavia.rimskin.config.ConfigManager;
import com.torvavia.rimskin.config.DirectoryManager;
import com.torvavia.rimskin.debug.DebugListener;
import com.torvavia.rimskin.debug.ImportDebug;
import com.torvavia.rimskin.manager.SkinManager;
import com.torvavia.rimskin.network.RimSkinNetworking;
import com.torvavia.rimskin.service.ServiceRegistry;
import com.torvavia.rimskin.watcher.SkinFolderWatcher;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RimSkin implements ModInitializer
{
    /**
     * Also used as the logger name, so every RimSkin log line carries this id.
     */
    public static final String MOD_ID = "rimskin";
    public static final Logger LOGGER = LoggerFactory.getLogger(RimSkin.MOD_ID);

    @Override
    public void onInitialize()
    {
        RimSkin.LOGGER.info("=======================================");
        RimSkin.LOGGER.info("Initializing RimSkin");
        // The version is a literal here, not read from mod metadata.
        RimSkin.LOGGER.info("Version: {}", "1.0.0");
        RimSkin.LOGGER.info("=======================================");

        // Create RimSkin folders
        DirectoryManager.initialize();
        ConfigManager.initialize();
        ServiceRegistry.initialize();
        RimSkinNetworking.registerCommon();

        DebugListener.initialize();
        SkinManager.initialize();

        // Start monitoring the skin folder
        SkinFolderWatcher watcher = new SkinFolderWatcher();
        watcher.start();

        // Debug imports
        ImportDebug.run();

        RimSkin.LOGGER.info("RimSkin initialized successfully.");
    }
}
