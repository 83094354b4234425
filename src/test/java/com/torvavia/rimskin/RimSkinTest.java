/*
 * These tests run the mod's startup, library loading, folder watching and import queue inside the
 * test JVM. All share one mod start from ModHarness and one skins folder, so files from one test
 * stay for the next and the folder watcher may react to any of them. Checks on the library
 * therefore wait with await instead of asserting at once. The import test collects EventBus events
 * into a synchronized list, because they are posted on the worker thread.
 */
package com.torvavia.rimskin;

import static com.torvavia.rimskin.ModHarness.await;
import static com.torvavia.rimskin.ModHarness.log;
import static com.torvavia.rimskin.ModHarness.png;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvavia.rimskin.config.DirectoryManager;
import com.torvavia.rimskin.database.SkinDatabase;
import com.torvavia.rimskin.event.Event;
import com.torvavia.rimskin.event.EventBus;
import com.torvavia.rimskin.event.importer.ImportFinishedEvent;
import com.torvavia.rimskin.event.importer.ImportProgressEvent;
import com.torvavia.rimskin.event.importer.ImportStartedEvent;
import com.torvavia.rimskin.importer.DuplicatePolicy;
import com.torvavia.rimskin.importer.ImportSummary;
import com.torvavia.rimskin.importer.queue.ImportJob;
import com.torvavia.rimskin.importer.queue.ImportTask;
import com.torvavia.rimskin.manager.SkinManager;
import com.torvavia.rimskin.network.payload.SkinSyncPayload;
import com.torvavia.rimskin.service.ServiceRegistry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RimSkinTest {
    private static final Path SKINS = DirectoryManager.SKINS;

    @BeforeAll
    static void start() {
        ModHarness.start();
    }

    @Test
    void modStartCreatesTheLibraryAndStartsItsServices() {
        for (String folder : List.of("skins", "cache", "thumbnails")) {
            assertTrue(Files.isDirectory(DirectoryManager.ROOT.resolve(folder)), folder);
        }
        // The snapshot was taken right after startup, so these are the defaults the mod writes
        // into an empty config folder.
        assertEquals("{}", ModHarness.FILES_AT_START.get("config.json"));
        for (String file : List.of("favorites.json", "recent.json", "collections.json")) {
            assertEquals("[]", ModHarness.FILES_AT_START.get(file), file);
        }
        String serverSync = ModHarness.FILES_AT_START.get("server_sync.json");
        // The checks are substrings of the written JSON, so key order does not matter but the
        // single space after each colon does.
        assertTrue(serverSync.contains("\"allowSkinSync\": true") && serverSync.contains("\"maxSkinBytes\": 786432")
                && serverSync.contains("\"skipRepeatedBroadcasts\": true"), serverSync);

        assertTrue(ServerPlayNetworking.getGlobalReceivers().contains(SkinSyncPayload.ID));
        // The worker and the watcher log from their own threads and may start after initialization
        // returns, so their messages are awaited rather than asserted.
        await("the import worker", () -> log().contains("Import worker started."));
        await("the folder watcher", () -> log().contains("Watching skins folder..."));
        assertTrue(log().contains("RimSkin initialized successfully."));
    }

    @Test
    void libraryLoadsSkinPngsOnceEach() throws Exception {
        Path modern = png(SKINS.resolve("lib/modern.png"), 64, 64, 101);
        png(SKINS.resolve("lib/deep/legacy.png"), 64, 32, 102);
        png(SKINS.resolve("lib/tiny.png"), 32, 32, 103);
        Files.writeString(SKINS.resolve("lib/text.png"), "not an image");
        // This is a byte copy of modern.png. Only one of the two names should load, but which one
        // wins is not fixed, hence the exclusive or below.
        Files.copy(modern, SKINS.resolve("lib/modern_copy.png"));

        SkinManager.reload();

        // The folder watcher may be reloading too: every reload ends in the same library.
        await("the library", () -> SkinDatabase.containsName("legacy")
                && (SkinDatabase.containsName("modern") ^ SkinDatabase.containsName("modern_copy"))
                && !SkinDatabase.containsName("tiny") && !SkinDatabase.containsName("text"));
        // Asks for at least one reload message with a positive count; (?s) lets .* span the log's
        // lines.
        assertTrue(log().matches("(?s).*\\[Debug] SkinReloadEvent fired \\([1-9]\\d* skins\\).*"));
    }

    @Test
    void folderWatcherLoadsASkinCopiedIn() throws Exception {
        await("the folder watcher", () -> log().contains("Watching skins folder..."));
        // The file is written outside the folder and then copied in, so it appears in the watched
        // folder already complete.
        Path outside = png(Path.of("outside/watched.png"), 64, 64, 111);

        Files.copy(outside, SKINS.resolve("watched.png"));

        await("the watched skin", () -> SkinDatabase.containsName("watched"));
    }

    @Test
    void importJobCopiesRenamesRejectsAndPostsItsEventsInOrder() throws Exception {
        png(SKINS.resolve("clash.png"), 64, 64, 201);
        png(SKINS.resolve("known.png"), 64, 64, 202);
        // Both files must be in the library before the job runs, since again.png is later compared
        // with known.png by content.
        await("the watcher to load them", () -> SkinDatabase.containsName("known") && SkinDatabase.containsName("clash"));
        // Gives reloads started by the watcher time to settle before the import begins.
        Thread.sleep(1000);
        // The sources cover each case. fresh shares clash.png's name but not its content, so
        // RENAME should store it as clash (1).png. again.png repeats known.png's seed 202 and so
        // its bytes. wide.png is 128 wide, missing.png is never written, and skip/clash.png
        // clashes by name under SKIP.
        Path fresh = png(Path.of("import-source/clash.png"), 64, 64, 203);
        Path sameAsKnown = png(Path.of("import-source/again.png"), 64, 64, 202);
        Path wrongSize = png(Path.of("import-source/wide.png"), 128, 64, 204);
        Path missing = Path.of("import-source/missing.png");
        Path sameName = png(Path.of("import-source/skip/clash.png"), 64, 64, 205);

        List<Event> events = Collections.synchronizedList(new ArrayList<>());
        EventBus.subscribe(ImportStartedEvent.class, events::add);
        EventBus.subscribe(ImportProgressEvent.class, events::add);
        EventBus.subscribe(ImportFinishedEvent.class, events::add);
        ImportJob job = new ImportJob();
        for (Path path : List.of(fresh, sameAsKnown, wrongSize, missing)) {
            job.addTask(new ImportTask(path, DuplicatePolicy.RENAME));
        }
        job.addTask(new ImportTask(sameName, DuplicatePolicy.SKIP));
        // Read before the import so the test can show afterwards that neither the RENAME nor the
        // SKIP task overwrote the existing clash.png.
        byte[] kept = Files.readAllBytes(SKINS.resolve("clash.png"));

        ServiceRegistry.getImportQueue().submit(job);

        // Seven events: one start, one progress event for each of the five tasks, and one finish.
        await("the end of the import", () -> events.size() == 7);
        assertEquals(5, ((ImportStartedEvent) events.getFirst()).getTotalFiles());
        for (int i = 1; i <= 5; i++) {
            ImportProgressEvent progress = (ImportProgressEvent) events.get(i);
            assertEquals(i, progress.getCompleted());
            assertEquals(5, progress.getTotal());
        }
        ImportSummary summary = ((ImportFinishedEvent) events.getLast()).getSummary();
        // The five tasks add up to one import, the renamed file, and four others split over
        // duplicates, invalid and failed.
        assertEquals(List.of(1, 2, 1, 1),
                List.of(summary.getImported(), summary.getDuplicates(), summary.getInvalid(), summary.getFailed()));
        assertArrayEquals(Files.readAllBytes(fresh), Files.readAllBytes(SKINS.resolve("clash (1).png")));
        assertFalse(Files.exists(SKINS.resolve("again.png")));
        assertArrayEquals(kept, Files.readAllBytes(SKINS.resolve("clash.png")));
        // The copied file must also reach the library through a reload after the import.
        await("the reload", () -> SkinDatabase.containsName("clash (1)"));
    }
}
