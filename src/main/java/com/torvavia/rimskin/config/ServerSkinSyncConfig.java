/*
 * Loads the server's skin-sync settings from a small flat JSON file, writing a default file the
 * first time. Values are read with a plain text search, not a JSON parser. Missing or unreadable
 * entries fall back to the defaults held in the fields.
 */
package com.torvavia.rimskin.config;

import com.torvavia.rimskin.RimSkin;
import com.torvavia.rimskin.network.payload.SkinSyncPayload;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class ServerSkinSyncConfig {
    private static final Path FILE = DirectoryManager.ROOT.resolve("server_sync.json");
    private static boolean allowSkinSync = true;
    /**
     * The payload cap of 786432 bytes, the same value written in the default file.
     */
    private static int maxSkinBytes = SkinSyncPayload.MAX_SKIN_BYTES;
    private static boolean skipRepeatedBroadcasts = true;

    private ServerSkinSyncConfig() {}

    public static void initialize() {
        try {
            Files.createDirectories(DirectoryManager.ROOT);

            if (Files.notExists(FILE)) {
                // The file is new, so the field defaults already match what was written and
                // nothing needs parsing.
                save();
                return;
            }

            String content = Files.readString(FILE);
            allowSkinSync = readBoolean(content, "allowSkinSync", true);
            maxSkinBytes = readInt(content, "maxSkinBytes", SkinSyncPayload.MAX_SKIN_BYTES);
            skipRepeatedBroadcasts = readBoolean(content, "skipRepeatedBroadcasts", true);

            // Clamps the size limit to 1 through MAX_SKIN_BYTES; for example, both 0 and 2000000
            // become MAX_SKIN_BYTES.
            if (maxSkinBytes < 1) {
                maxSkinBytes = SkinSyncPayload.MAX_SKIN_BYTES;
            }
            if (maxSkinBytes > SkinSyncPayload.MAX_SKIN_BYTES) {
                maxSkinBytes = SkinSyncPayload.MAX_SKIN_BYTES;
            }
        } catch (IOException e) {
            RimSkin.LOGGER.warn("Could not load RimSkin server sync config.", e);
        }
    }

    public static boolean allowSkinSync() {
        return allowSkinSync;
    }

    public static int maxSkinBytes() {
        return maxSkinBytes;
    }

    public static boolean skipRepeatedBroadcasts() {
        return skipRepeatedBroadcasts;
    }

    private static void save() throws IOException {
        String content = """
                {
                  "allowSkinSync": true,
                  "maxSkinBytes": 786432,
                  "skipRepeatedBroadcasts": true
                }
                """;
        Files.writeString(FILE, content);
    }

    private static boolean readBoolean(String content, String key, boolean fallback) {
        String value = readRawValue(content, key);
        if (value.isBlank()) {
            return fallback;
        }
        // Only "true", in any case, or "1" counts as true; any other non-blank text, such as
        // "yes", gives false, not the fallback.
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    private static int readInt(String content, String key, int fallback) {
        String value = readRawValue(content, key);
        if (value.isBlank()) {
            return fallback;
        }
        try {
            // A value such as "12abc" fails to parse and yields the fallback.
            return Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    // Simple lookup of a flat JSON value: text between the key's colon and the next ',' or '}'
    private static String readRawValue(String content, String key) {
        String needle = "\"" + key + "\"";
        int keyIndex = content.indexOf(needle);
        if (keyIndex < 0) {
            return "";
        }

        int colon = content.indexOf(':', keyIndex);
        if (colon < 0) {
            return "";
        }

        // For `"maxSkinBytes": 500000,` this takes the text after the colon up to the comma, "
        // 500000"; the last key has no comma, so the search falls back to '}' and then to the end
        // of the text.
        int end = content.indexOf(',', colon + 1);
        if (end < 0) {
            end = content.indexOf('}', colon + 1);
        }
        if (end < 0) {
            end = content.length();
        }

        // Stripping quotes lets a quoted value such as "true" read the same as a bare one.
        return content.substring(colon + 1, end).replace("\"", "").trim();
    }
}
