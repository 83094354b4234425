package com.torvavia.rimskin;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The stand-in game started the README's way, as its own process with the mod on its class path,
 * in a working folder of its own. Lines are typed one action each; send returns once the game has
 * played them.
 */
public final class GameSession implements AutoCloseable {
    public final Path folder;
    private final StringBuffer output = new StringBuffer();
    private Process process;
    private OutputStream input;
    private int marks;

    public GameSession(String name) {
        folder = Path.of("games", name).toAbsolutePath();
        ModHarness.deleteTree(folder);
        folder.toFile().mkdirs();
    }

    public Path skin(String relativePath, int width, int height, int seed) {
        return ModHarness.png(folder.resolve("config/rimskin/skins").resolve(relativePath), width, height, seed);
    }

    public GameSession start(Map<String, String> environment) {
        try {
            ProcessBuilder builder = new ProcessBuilder(
                    Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                    "-cp", System.getProperty("java.class.path"), "net.fabricmc.loader.impl.Knot")
                    .directory(folder.toFile())
                    .redirectErrorStream(true);
            builder.environment().putAll(environment);
            process = builder.start();
            input = process.getOutputStream();
            Thread reader = new Thread(() -> {
                try (InputStream stream = process.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int read = stream.read(buffer); read >= 0; read = stream.read(buffer)) {
                        output.append(new String(buffer, 0, read, StandardCharsets.UTF_8));
                    }
                } catch (IOException ignored) {
                }
            });
            reader.setDaemon(true);
            reader.start();
            return this;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Types the lines and waits until the game has played them all; returns all output so far.
     */
    public String send(String... lines) {
        String mark = "# mark " + ++marks;
        try {
            input.write((String.join("\n", lines) + "\n" + mark + "\n").getBytes(StandardCharsets.UTF_8));
            input.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        long end = System.currentTimeMillis() + 60_000;
        while (!output.toString().contains("> " + mark)) {
            if (System.currentTimeMillis() > end || !process.isAlive()) {
                fail("The game did not get to " + mark + ":\n" + output);
            }
            sleep(20);
        }
        return output.toString();
    }

    /**
     * Lets the game tick until it has printed the text, for work done on other threads.
     */
    public String tickUntil(String text) {
        long end = System.currentTimeMillis() + 20_000;
        while (!output.toString().contains(text)) {
            if (System.currentTimeMillis() > end) {
                fail("The game never printed " + text + ":\n" + output);
            }
            send("wait 100", "tick");
        }
        return output.toString();
    }

    /**
     * Starts the game, plays the lines, quits, and returns everything it printed.
     */
    public String play(String... lines) {
        try (GameSession session = start(Map.of())) {
            return session.send(lines);
        }
    }

    public String output() {
        return output.toString();
    }

    @Override
    public void close() {
        try {
            input.write("quit\n".getBytes(StandardCharsets.UTF_8));
            input.flush();
            if (!process.waitFor(30, TimeUnit.SECONDS)) {
                process.destroyForcibly();
            }
        } catch (IOException | InterruptedException e) {
            process.destroyForcibly();
        }
    }

    /**
     * Fails unless the parts stand in the text in this order.
     */
    public static void assertInOrder(String text, String... parts) {
        int from = 0;
        for (String part : parts) {
            int at = text.indexOf(part, from);
            assertTrue(at >= 0, "\"" + part + "\" missing in order from index " + from + " of:\n" + text);
            from = at + part.length();
        }
    }

    public static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
