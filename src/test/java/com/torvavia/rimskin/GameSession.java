package com.torvavia.rimskin;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/**
 * The stand-in game started the README's way, as its own process with the mod on its class path,
 * in a working folder of its own. It plays the lines given, one action each, then quits.
 */
public final class GameSession {
    public final Path folder;

    public GameSession(String name) {
        folder = Path.of("games", name).toAbsolutePath();
        ModHarness.deleteTree(folder);
    }

    public Path skin(String relativePath, int width, int height, int seed) {
        return ModHarness.png(folder.resolve("config/rimskin/skins").resolve(relativePath), width, height, seed);
    }

    public String play(String... lines) {
        try {
            folder.toFile().mkdirs();
            Process process = new ProcessBuilder(
                    Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "-cp", System.getProperty("java.class.path"), "net.fabricmc.loader.impl.Knot")
                    .directory(folder.toFile())
                    .redirectErrorStream(true)
                    .start();
            try (OutputStream input = process.getOutputStream()) {
                input.write((String.join("\n", lines) + "\nquit\n").getBytes(StandardCharsets.UTF_8));
            }
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (!process.waitFor(60, TimeUnit.SECONDS)) {
                process.destroyForcibly();
            }
            return output;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
