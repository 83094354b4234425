/*
 * Shared support for the tests that run inside the test JVM. start wipes config/, then runs the
 * mod's main entrypoints once per JVM. It tees standard error into a buffer that log() reads, and
 * records the files of config/rimskin/ right after startup. client() builds on start for tests
 * that call client code directly. png, await and deleteTree are file and wait helpers that
 * GameSession also uses.
 */
package com.torvavia.rimskin;

import static org.junit.jupiter.api.Assertions.fail;

import com.mojang.authlib.GameProfile;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;

/**
 * Starts the mod once a test JVM, in a clean config/ of the working folder, the way the loader
 * does, and keeps what it logs.
 */
public final class ModHarness {
    /**
     * Reads and writes lock on the buffer itself, because standard error may be written from
     * several threads while a test reads the log.
     */
    private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
    /**
     * The files of config/rimskin/ by name, as the mod start left them.
     */
    public static final Map<String, String> FILES_AT_START = new HashMap<>();
    /**
     * Only read and set inside the synchronized start, so a later call from client() or another
     * test class returns at once.
     */
    private static boolean started;

    private ModHarness() {
    }

    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        // Wiping config/ first means the files recorded below are what the mod writes on a fresh
        // start, not leftovers of an earlier run.
        deleteTree(Path.of("config"));
        PrintStream err = System.err;
        // Each byte goes to the buffer and to the former stream, so output still reaches the
        // console; the new PrintStream flushes automatically.
        System.setErr(new PrintStream(new java.io.OutputStream() {
            @Override
            public void write(int b) {
                synchronized (LOG) {
                    LOG.write(b);
                }
                err.write(b);
            }
        }, true));
        // Calling onInitialize on each main entrypoint imitates the loader's start. It comes after
        // setErr so that startup messages land in the log.
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        // Only regular files are kept, so folders such as skins/ are left out. If config/rimskin
        // is missing, Files.list throws and start fails.
        try (Stream<Path> files = Files.list(Path.of("config", "rimskin"))) {
            for (Path file : files.filter(Files::isRegularFile).toList()) {
                FILES_AT_START.put(file.getFileName().toString(), Files.readString(file));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The mod started as above, and a stand-in client in this JVM for client code called directly.
     */
    public static synchronized Minecraft client() {
        start();
        // Reuses an existing client instance; otherwise it builds one for an offline profile named
        // Player.
        return Minecraft.getInstance() != null ? Minecraft.getInstance() : new Minecraft(new User(GameProfile.offline("Player")));
    }

    public static String log() {
        synchronized (LOG) {
            return LOG.toString();
        }
    }

    /**
     * A width x height PNG whose pixels depend on the seed, so different seeds differ in content.
     */
    public static Path png(Path file, int width, int height, int seed) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Opaque alpha over a 24-bit value. & binds before |, so for seed 1 at x=0, y=0
                // the value is 7919, giving 0xFF001EEF.
                image.setRGB(x, y, 0xFF000000 | (seed * 7919 + x * 31 + y * 17) & 0xFFFFFF);
            }
        }
        try {
            // Parent folders are created first, so callers can pass nested paths.
            Files.createDirectories(file.toAbsolutePath().getParent());
            ImageIO.write(image, "png", file.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return file;
    }

    public static void await(String what, BooleanSupplier condition) {
        // Polls every 50 ms and fails after about ten seconds.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void deleteTree(Path root) {
        if (Files.notExists(root)) {
            return;
        }
        try (Stream<Path> paths = Files.walk(root)) {
            // Reverse path order visits children before their folder, so each folder is already
            // empty when it is deleted.
            for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(path);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
