/*
 * Watches the skins folder on a background thread and calls SkinManager.reload when PNG files
 * there are created, changed or deleted. start launches the thread; run opens a WatchService,
 * registers the folder, then loops, turning each key's batch of events into at most one reload.
 */
package com.torvavia.rimskin.watcher;

import com.torvavia.rimskin.RimSkin;
import com.torvavia.rimskin.config.DirectoryManager;
import com.torvavia.rimskin.manager.SkinManager;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;

public final class SkinFolderWatcher
        implements Runnable {

    private WatchService watchService;

    public void start() {

        Thread thread =
                new Thread(this);

        // Daemon, so the watcher never keeps the JVM running at shutdown.
        thread.setDaemon(true);

        thread.setName(
                "RimSkin Folder Watcher"
        );

        thread.start();
    }

    @Override
    public void run() {

        try {

            watchService =
                    FileSystems
                            .getDefault()
                            .newWatchService();

            // Registration covers only direct entries of SKINS, so changes inside its subfolders
            // raise no events.
            DirectoryManager.SKINS.register(
                    watchService,

                    StandardWatchEventKinds
                            .ENTRY_CREATE,

                    StandardWatchEventKinds
                            .ENTRY_DELETE,

                    StandardWatchEventKinds
                            .ENTRY_MODIFY
            );

            RimSkin.LOGGER.info(
                    "Watching skins folder..."
            );

            while (true) {

                // Blocks until the folder has pending events.
                WatchKey key =
                        watchService.take();

                // Several PNG events in one key, such as create then modify, still trigger only
                // one reload.
                boolean reload = false;

                for (
                        WatchEvent<?> event :
                        key.pollEvents()
                ) {

                    // The context is the file name relative to SKINS, not a full path. An
                    // OVERFLOW event has none: events were lost, so it reloads too.
                    Path changed =
                            (Path) event.context();

                    if (
                            changed == null ||
                            changed.toString()
                                    .toLowerCase()
                                    .endsWith(".png")
                    ) {

                        RimSkin.LOGGER.info(
                                "Detected {}",
                                changed
                        );

                        reload = true;
                    }
                }

                // Without reset the key stops queuing new events and the loop would block forever
                // on take.
                key.reset();

                if (reload) {

                    // short pause so the file is fully written before reloading
                    try {
                        // An interrupt here is swallowed, so the reload still runs and the loop
                        // goes on.
                        Thread.sleep(150);
                    } catch (
                            InterruptedException ignored
                    ) {}

                    SkinManager.reload();
                }
            }

        } catch (
                IOException |
                InterruptedException exception
        ) {

            // Any IO failure or an interrupt during take ends the loop, so watching stops until
            // start is called again.
            RimSkin.LOGGER.error(
                    "Folder watcher crashed.",
                    exception
            );
        }
    }
}
