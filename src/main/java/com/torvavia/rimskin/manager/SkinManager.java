/*
 * Rebuilds the in-memory skin library from storage. reload empties SkinDatabase, scans each stored
 * file into a Skin and keeps the first skin seen for each hash, then logs the total and posts a
 * SkinReloadEvent carrying it. initialize runs reload at most once through a static flag; reload
 * itself can be called any number of times.
 */
package com.torvavia.rimskin.manager;

import com.torvavia.rimskin.RimSkin;
import com.torvavia.rimskin.database.SkinDatabase;
import com.torvavia.rimskin.event.EventBus;
import com.torvavia.rimskin.event.skin.SkinReloadEvent;
import com.torvavia.rimskin.skin.Skin;
import com.torvavia.rimskin.skin.SkinScanner;
import com.torvavia.rimskin.storage.SkinStorage;

import java.io.IOException;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * Central access point for RimSkin skin loading/library actions.
 */
public final class SkinManager {
    private static boolean initialized = false;

    private SkinManager() {
    }

    public static void initialize() {
        if (initialized) return;
        initialized = true;
        reload();
    }

    public static void reload() {
        // Clearing first means a reload reflects only the files present now.
        SkinDatabase.clear();

        try (Stream<Path> files = SkinStorage.files()) {
            files.forEach(file -> {
                Skin skin = SkinScanner.scan(file);
                // The scanner returns null for files it rejects, and those files are skipped
                // quietly.
                if (skin == null) return;

                if (SkinDatabase.containsHash(skin.getHash())) {
                    RimSkin.LOGGER.warn("Duplicate skipped: {}", skin.getName());
                    return;
                }

                SkinDatabase.add(skin);
                RimSkin.LOGGER.info("Loaded skin: {}", skin.getName());
            });
        } catch (IOException exception) {
            // Listing failures end the scan here, but the count and event below still go out,
            // possibly with fewer skins or none.
            RimSkin.LOGGER.error("Failed scanning skins folder.", exception);
        }

        RimSkin.LOGGER.info("Loaded {} skins.", SkinDatabase.size());
        EventBus.post(new SkinReloadEvent(SkinDatabase.size()));
    }
}
