/*
 * Keeps the client's skin-sync switch and upload byte limit in static fields backed by
 * client_sync.json. Only the switch can change at runtime: toggling it saves the file, calls
 * ClientSkinSyncNetworking.markDirty and shows a notification. The limit is set only on load and
 * is held between 1 and SkinSyncPayload.MAX_SKIN_BYTES. A missing file is created with the
 * defaults.
 */
package com.torvavia.rimskin.client.config;

import com.torvavia.rimskin.RimSkin;
import com.torvavia.rimskin.client.network.ClientSkinSyncNetworking;
import com.torvavia.rimskin.client.notification.ClientNotifier;
import com.torvavia.rimskin.config.DirectoryManager;
import com.torvavia.rimskin.network.payload.SkinSyncPayload;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Client-side network sync preferences and limits.
 */
public final class ClientSyncSettings
{
    private static final Path FILE = DirectoryManager.ROOT.resolve("client_sync.json");

    /**
     * Sync is on by default and when the key is absent from the file.
     */
    private static boolean skinSyncEnabled = true;
    /**
     * The payload cap of 786432 bytes is the default and also the ceiling enforced on load.
     */
    private static int maxUploadBytes = SkinSyncPayload.MAX_SKIN_BYTES;

    private ClientSyncSettings()
    {
    }

    public static void initialize()
    {
        load();
    }

    public static boolean isSkinSyncEnabled()
    {
        return skinSyncEnabled;
    }

    public static int maxUploadBytes()
    {
        return maxUploadBytes;
    }

    public static String buttonLabel()
    {
        return skinSyncEnabled ? "Sync On" : "Sync Off";
    }

    public static void toggleSkinSync()
    {
        skinSyncEnabled = !skinSyncEnabled;
        save();
        // markDirty is called after the file is written, then the new state is reported to the
        // user.
        ClientSkinSyncNetworking.markDirty();
        ClientNotifier.show(skinSyncEnabled ? "Skin sync enabled" : "Skin sync disabled");
    }

    private static void load()
    {
        try
        {
            Files.createDirectories(DirectoryManager.ROOT);

            if (Files.notExists(FILE))
            {
                // First run writes the defaults so the file exists for later edits.
                save();
                return;
            }

            String content = Files.readString(FILE);
            skinSyncEnabled = readBoolean(content, "skinSyncEnabled", true);
            maxUploadBytes = readInt(content, "maxUploadBytes", SkinSyncPayload.MAX_SKIN_BYTES);

            // A non-positive limit resets to the cap, not to 1: 0 or -5 become MAX_SKIN_BYTES.
            if (maxUploadBytes < 1)
            {
                maxUploadBytes = SkinSyncPayload.MAX_SKIN_BYTES;
            }

            // Larger values are cut to the cap, while a value such as 500000 below it is kept.
            if (maxUploadBytes > SkinSyncPayload.MAX_SKIN_BYTES)
            {
                maxUploadBytes = SkinSyncPayload.MAX_SKIN_BYTES;
            }
        }
        catch (IOException e)
        {
            // On a read failure both fields keep their defaults.
            RimSkin.LOGGER.warn("Could not load RimSkin client sync config.", e);
        }
    }

    private static void save()
    {
        try
        {
            Files.createDirectories(DirectoryManager.ROOT);
            String content = "{\n"
                    + "  \"skinSyncEnabled\": " + skinSyncEnabled + ",\n"
                    + "  \"maxUploadBytes\": " + maxUploadBytes + "\n"
                    + "}\n";
            Files.writeString(FILE, content);
        }
        catch (IOException e)
        {
            RimSkin.LOGGER.warn("Could not save RimSkin client sync config.", e);
        }
    }

    private static boolean readBoolean(String content, String key, boolean fallback)
    {
        String value = readRawValue(content, key);
        if (value.isBlank())
        {
            return fallback;
        }

        // Only "true" in any case or "1" count as true; any other non-blank value, such as "yes",
        // gives false rather than the fallback.
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    private static int readInt(String content, String key, int fallback)
    {
        String value = readRawValue(content, key);
        if (value.isBlank())
        {
            return fallback;
        }

        try
        {
            return Integer.parseInt(value);
        }
        catch (NumberFormatException ignored)
        {
            return fallback;
        }
    }

    /**
     * Returns the text after the key's colon up to the next comma, closing brace or end, with
     * quotes stripped and trimmed; an absent key gives "".
     */
    private static String readRawValue(String content, String key)
    {
        String needle = "\"" + key + "\"";
        int keyIndex = content.indexOf(needle);
        if (keyIndex < 0)
        {
            return "";
        }

        int colon = content.indexOf(':', keyIndex);
        if (colon < 0)
        {
            return "";
        }

        int end = content.indexOf(',', colon + 1);
        if (end < 0)
        {
            end = content.indexOf('}', colon + 1);
        }
        if (end < 0)
        {
            end = content.length();
        }

        return content.substring(colon + 1, end).replace("\"", "").trim();
    }
}
