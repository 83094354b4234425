/*
 * Holds two GUI preferences as indices into fixed tables: the accent colour in COLORS and the
 * panel transparency step in TRANSPARENCY. The cycle methods advance an index with wraparound and
 * save at once, and the getters read the current table entry. The colour is stored in
 * client_gui.json as an index, but transparency is stored as a percent and mapped back to an index
 * on load. The JSON is read by a plain string scan rather than a parser.
 */
package com.torvavia.rimskin.client.config;

import com.torvavia.rimskin.RimSkin;
import com.torvavia.rimskin.config.DirectoryManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Small client UI preferences for accent color and panel transparency.
 */
public final class ClientGuiSettings
{
    private static final Path FILE = DirectoryManager.ROOT.resolve("client_gui.json");

    private static final GuiColor[] COLORS = new GuiColor[]
    {
        new GuiColor("Teal", 79, 222, 207),
        new GuiColor("Blue", 82, 158, 255),
        new GuiColor("Green", 94, 222, 132),
        new GuiColor("Yellow", 242, 213, 92),
        new GuiColor("Orange", 242, 149, 77),
        new GuiColor("Red", 232, 92, 92),
        new GuiColor("Purple", 168, 112, 255),
        new GuiColor("Pink", 236, 112, 188),
        new GuiColor("White", 225, 225, 225)
    };

    /**
     * Transparency steps in percent; the label for 0 reads Solid.
     */
    private static final int[] TRANSPARENCY = { 0, 25, 50, 75, 100 };

    /**
     * Defaults are Teal (index 0) and 50 percent (index 2), and these are what a new file
     * receives.
     */
    private static int colorIndex = 0;
    private static int transparencyIndex = 2;

    private ClientGuiSettings()
    {
    }

    public static void initialize()
    {
        load();
    }

    public static void cycleColor()
    {
        // Wraps at the end of the table: from White, index 8, (8 + 1) % 9 gives 0, Teal.
        colorIndex = (colorIndex + 1) % COLORS.length;
        save();
    }

    public static void cycleOpacity()
    {
        transparencyIndex = (transparencyIndex + 1) % TRANSPARENCY.length;
        save();
    }

    public static String colorButtonLabel()
    {
        return "Color: " + COLORS[colorIndex].name;
    }

    public static String opacityButtonLabel()
    {
        int transparency = transparencyPercent();
        // For example, 25 gives "Opacity: 25%" and 0 gives "Opacity: Solid".
        return transparency == 0 ? "Opacity: Solid" : "Opacity: " + transparency + "%";
    }

    public static int transparencyPercent()
    {
        return TRANSPARENCY[transparencyIndex];
    }

    public static int accentRed()
    {
        return COLORS[colorIndex].red;
    }

    public static int accentGreen()
    {
        return COLORS[colorIndex].green;
    }

    public static int accentBlue()
    {
        return COLORS[colorIndex].blue;
    }

    private static void load()
    {
        try
        {
            // The folder is created first so that the save call for a missing file can write it.
            Files.createDirectories(DirectoryManager.ROOT);

            if (Files.notExists(FILE))
            {
                // With no file, the current defaults are written out and used as they are.
                save();
                return;
            }

            String content = Files.readString(FILE);
            // An out-of-range index is clamped rather than rejected: 12 becomes 8 and -3 becomes
            // 0.
            colorIndex = clamp(readInt(content, "colorIndex", colorIndex), 0, COLORS.length - 1);

            int transparency = readInt(content, "transparencyPercent", transparencyPercent());
            // A percent that is not one of the steps, such as 40, maps to index 2 (50 percent).
            transparencyIndex = findTransparencyIndex(transparency);
        }
        catch (IOException e)
        {
            // A read failure leaves the fields at their defaults, because the read happens before
            // either field is assigned.
            RimSkin.LOGGER.warn("Could not load RimSkin GUI config.", e);
        }
    }

    private static void save()
    {
        try
        {
            Files.createDirectories(DirectoryManager.ROOT);
            String content = "{\n"
                    + "  \"colorIndex\": " + colorIndex + ",\n"
                    + "  \"transparencyPercent\": " + transparencyPercent() + "\n"
                    + "}\n";
            // Rewrites the whole file each time, so every save holds both keys.
            Files.writeString(FILE, content);
        }
        catch (IOException e)
        {
            RimSkin.LOGGER.warn("Could not save RimSkin GUI config.", e);
        }
    }

    private static int findTransparencyIndex(int value)
    {
        for (int i = 0; i < TRANSPARENCY.length; i++)
        {
            if (TRANSPARENCY[i] == value)
            {
                return i;
            }
        }

        return 2;
    }

    private static int clamp(int value, int min, int max)
    {
        return Math.max(min, Math.min(max, value));
    }

    private static int readInt(String content, String key, int fallback)
    {
        String value = readRawValue(content, key);
        // A missing key and an unparsable number both fall back to the current value.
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
     * Finds the quoted key, then returns the text after the next colon up to the next comma, the
     * next closing brace or the end of the content, with quotes removed and whitespace trimmed;
     * "colorIndex": 3, gives "3", and an absent key gives "".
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

    private record GuiColor(String name, int red, int green, int blue)
    {
    }
}
