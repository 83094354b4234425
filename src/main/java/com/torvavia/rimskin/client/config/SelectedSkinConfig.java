/*
 * Saves the selected skin and model to selected_skin.json and restores them on later runs.
 * saveCurrent writes the hash, absolute file path, name and model of the current selection.
 * restoreFromDatabase matches those fields against a list of skins by hash, then path, then name
 * ignoring case, and can fall back to the first skin. While it applies the match, the loading flag
 * makes saveCurrent return early, and a single save follows. Strings are escaped and unescaped by
 * hand.
 */
package com.torvavia.rimskin.client.config;

import com.torvavia.rimskin.RimSkin;
import com.torvavia.rimskin.client.notification.ClientNotifier;
import com.torvavia.rimskin.client.viewmodel.SelectedModel;
import com.torvavia.rimskin.client.viewmodel.SelectedSkin;
import com.torvavia.rimskin.config.DirectoryManager;
import com.torvavia.rimskin.database.SkinDatabase;
import com.torvavia.rimskin.skin.Skin;
import com.torvavia.rimskin.skin.SkinModel;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Persists the currently selected skin so it survives game restarts.
 */
public final class SelectedSkinConfig
{
    private static final Path SELECTED = DirectoryManager.ROOT.resolve("selected_skin.json");
    /**
     * True only while restoreFromDatabase sets SelectedSkin and SelectedModel, so any saveCurrent
     * call made during those sets is skipped.
     */
    private static boolean loading;

    private SelectedSkinConfig()
    {
    }

    public static void initialize()
    {
        loadSelection();
    }

    public static void saveCurrent()
    {
        // With no selection nothing is written and any existing file is kept.
        if (loading || !SelectedSkin.hasSelection())
        {
            return;
        }

        Skin skin = SelectedSkin.get();
        // A skin without a file is not saved, because its absolute path is part of the record.
        if (skin == null || skin.getFile() == null)
        {
            return;
        }

        try
        {
            Files.createDirectories(DirectoryManager.ROOT);
            String content = "{\n"
                    + "  \"hash\": \"" + escape(skin.getHash()) + "\",\n"
                    + "  \"file\": \"" + escape(skin.getFile().toAbsolutePath().toString()) + "\",\n"
                    + "  \"name\": \"" + escape(skin.getName()) + "\",\n"
                    + "  \"model\": \"" + escape(SelectedModel.get().name()) + "\"\n"
                    + "}\n";
            Files.writeString(SELECTED, content);
        }
        catch (IOException e)
        {
            RimSkin.LOGGER.warn("Could not save selected RimSkin skin.", e);
        }
    }

    public static void loadSelection()
    {
        // Passes false, so if nothing in the file matches, the selection is left as it is.
        restoreFromDatabase(SkinDatabase.getSkins(), false);
    }

    public static boolean restoreFromDatabase(List<Skin> skins, boolean chooseFirstWhenMissing)
    {
        // A null or empty list returns false without reading the file or changing the selection.
        if (skins == null || skins.isEmpty())
        {
            return false;
        }

        String content = readConfig();
        Skin restored = null;
        SkinModel restoredModel = null;

        // readConfig returns an empty string for a missing or unreadable file, so restored stays
        // null in those cases.
        if (content != null && !content.isBlank())
        {
            String hash = readJsonString(content, "hash");
            String file = readJsonString(content, "file");
            String name = readJsonString(content, "name");
            String model = readJsonString(content, "model");

            restored = findSkin(skins, hash, file, name);
            // An unknown or blank model gives null, and the current SelectedModel is then kept.
            restoredModel = readModel(model);
        }

        // Fallback example: with no file and chooseFirstWhenMissing true, the first skin is
        // selected with its own model.
        if (restored == null && chooseFirstWhenMissing)
        {
            restored = skins.getFirst();
            restoredModel = restored.getModel();
        }

        if (restored == null)
        {
            return false;
        }

        // The try/finally resets the flag even if a set call throws, so later saves are not
        // blocked.
        loading = true;
        try
        {
            SelectedSkin.set(restored);
            if (restoredModel != null)
            {
                SelectedModel.set(restoredModel);
            }
        }
        finally
        {
            loading = false;
        }

        // Rewrites the file from the restored state; in the fallback case this records the first
        // skin as the selection.
        saveCurrent();
        ClientNotifier.show("Selected skin loaded");
        return true;
    }

    private static String readConfig()
    {
        try
        {
            if (Files.notExists(SELECTED))
            {
                return "";
            }

            return Files.readString(SELECTED);
        }
        catch (IOException e)
        {
            RimSkin.LOGGER.warn("Could not read selected RimSkin skin config.", e);
            return "";
        }
    }

    /**
     * A hash match wins over the other fields, so a skin whose file moved is still found. Blank
     * stored fields are skipped, and the first match in list order is returned.
     */
    private static Skin findSkin(List<Skin> skins, String hash, String file, String name)
    {
        for (Skin skin : skins)
        {
            if (hash != null && !hash.isBlank() && hash.equals(skin.getHash()))
            {
                return skin;
            }
        }

        for (Skin skin : skins)
        {
            if (file != null && !file.isBlank() && skin.getFile() != null
                    && file.equals(skin.getFile().toAbsolutePath().toString()))
            {
                return skin;
            }
        }

        for (Skin skin : skins)
        {
            if (name != null && !name.isBlank() && name.equalsIgnoreCase(skin.getName()))
            {
                return skin;
            }
        }

        return null;
    }

    private static SkinModel readModel(String model)
    {
        if (model == null || model.isBlank())
        {
            return null;
        }

        try
        {
            // Matching ignores case through the upper-case conversion; a name that is not a
            // constant gives null.
            return SkinModel.valueOf(model.toUpperCase());
        }
        catch (IllegalArgumentException ignored)
        {
            return null;
        }
    }

    /**
     * Reads from the first quote after the key's colon up to the next unescaped quote. A backslash
     * is dropped and the next character is kept literally, which reverses escape: stored a\"b
     * reads as a"b. An unterminated value runs to the end of the content.
     */
    private static String readJsonString(String content, String key)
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

        int start = content.indexOf('"', colon + 1);
        if (start < 0)
        {
            return "";
        }

        StringBuilder value = new StringBuilder();
        boolean escaping = false;

        for (int i = start + 1; i < content.length(); i++)
        {
            char c = content.charAt(i);

            if (escaping)
            {
                value.append(c);
                escaping = false;
                continue;
            }

            if (c == '\\')
            {
                escaping = true;
                continue;
            }

            if (c == '"')
            {
                break;
            }

            value.append(c);
        }

        return value.toString();
    }

    /**
     * Null becomes an empty string. Backslashes are doubled before quotes are escaped so that the
     * added backslashes are not escaped again.
     */
    private static String escape(String value)
    {
        if (value == null)
        {
            return "";
        }

        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
