/*
 * Builds the filtered, name-sorted list of skins the browser shows, from the database plus three
 * filters: a favorites-only flag, a collection, and a search query. Every filter change calls
 * reload, which rebuilds the collection list, refilters and sorts, then makes sure a visible skin
 * stays selected. All public methods share one class lock, and nested calls such as setSearchQuery
 * into reload re-enter it.
 */
package com.torvavia.rimskin.client.viewmodel;

import com.torvavia.rimskin.client.config.SelectedSkinConfig;
import com.torvavia.rimskin.client.library.FavoritesManager;
import com.torvavia.rimskin.config.DirectoryManager;
import com.torvavia.rimskin.database.SkinDatabase;
import com.torvavia.rimskin.skin.Skin;
import com.torvavia.rimskin.skin.SkinModel;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class SkinViewModel {
    private static final List<Skin> VISIBLE_SKINS = new ArrayList<>();
    /**
     * Always contains "All" after a rebuild, plus each distinct collection name once, sorted
     * case-insensitively, so "All" need not come first.
     */
    private static final List<String> COLLECTIONS = new ArrayList<>();

    private static String searchQuery = "";
    private static boolean favoritesOnly;
    private static String collection = "All";

    private SkinViewModel() {}

    public static synchronized void reload() {
        Skin previousSelection = SelectedSkin.get();
        // The previous selection is read before anything can change it, so findMatchingSkin can
        // look for an equal skin later.
        List<Skin> allSkins = SkinDatabase.getSkins();

        // Rebuilding may reset the chosen collection to "All" if its folder no longer holds any
        // skins, before filtering uses it.
        rebuildCollections(allSkins);

        VISIBLE_SKINS.clear();
        for (Skin skin : allSkins) {
            if (favoritesOnly && !FavoritesManager.isFavorite(skin)) {
                continue;
            }
            if (!matchesCollection(skin) || !matchesSearch(skin)) {
                continue;
            }
            VISIBLE_SKINS.add(skin);
        }

        VISIBLE_SKINS.sort(Comparator.comparing(Skin::getName, String.CASE_INSENSITIVE_ORDER));

        // With nothing visible, the current selection is left as it is, even if it is filtered
        // out.
        if (VISIBLE_SKINS.isEmpty()) {
            return;
        }

        if (!SelectedSkin.hasSelection()) {
            // Copies are handed over as immutable snapshots, so the callee cannot change the
            // visible list.
            SelectedSkinConfig.restoreFromDatabase(List.copyOf(VISIBLE_SKINS), true);
            return;
        }

        if (VISIBLE_SKINS.contains(SelectedSkin.get())) {
            return;
        }

        // Otherwise the code tries an equivalent visible skin, keeping the model chosen for it, then
        // the saved config, and finally the alphabetically first visible skin.
        Skin matchingSelection = findMatchingSkin(previousSelection);
        if (matchingSelection != null) {
            SkinModel chosenModel = SelectedModel.get();
            SelectedSkin.set(matchingSelection);
            SelectedModel.set(chosenModel);
            return;
        }

        if (SelectedSkinConfig.restoreFromDatabase(List.copyOf(VISIBLE_SKINS), false)) {
            return;
        }

        SelectedSkin.set(VISIBLE_SKINS.getFirst());
    }

    public static synchronized List<Skin> getVisibleSkins() {
        return List.copyOf(VISIBLE_SKINS);
    }

    public static synchronized void setSearchQuery(String query) {
        if (query == null) {
            searchQuery = "";
        } else {
            searchQuery = query.trim();
        }
        reload();
    }

    public static synchronized String getSearchQuery() {
        return searchQuery;
    }

    public static synchronized void clearSearch() {
        setSearchQuery("");
    }

    public static synchronized void appendSearchCharacter(char character) {
        // Caps the query at 32 characters; further input is ignored.
        if (searchQuery.length() >= 32) {
            return;
        }

        setSearchQuery(searchQuery + character);
    }

    public static synchronized void removeSearchCharacter() {
        if (searchQuery.isEmpty()) {
            return;
        }
        setSearchQuery(searchQuery.substring(0, searchQuery.length() - 1));
    }

    public static synchronized void toggleFavoritesOnly() {
        favoritesOnly = !favoritesOnly;
        reload();
    }

    public static synchronized boolean isFavoritesOnly() {
        return favoritesOnly;
    }

    /**
     * Resets all three filters before a single reload.
     */
    public static synchronized void showAll() {
        favoritesOnly = false;
        collection = "All";
        searchQuery = "";
        reload();
    }

    public static synchronized void cycleCollection() {
        rebuildCollections(SkinDatabase.getSkins());
        if (COLLECTIONS.isEmpty()) {
            collection = "All";
            reload();
            return;
        }

        // A collection that can't be found starts at the first entry; otherwise the index wraps,
        // so with ["All", "Capes", "Loose"] the value "Loose" at index 2 goes to index 0, "All".
        int index = COLLECTIONS.indexOf(collection);
        if (index < 0) {
            collection = COLLECTIONS.getFirst();
        } else {
            collection = COLLECTIONS.get((index + 1) % COLLECTIONS.size());
        }
        reload();
    }

    public static synchronized String getCollection() {
        return collection;
    }

    public static synchronized String getModeLabel() {
        StringBuilder label = new StringBuilder();
        if (favoritesOnly) {
            label.append("Favorites");
        } else {
            label.append(collection);
        }

        if (!searchQuery.isBlank()) {
            label.append(" | Search: ").append(searchQuery);
        }

        return label.toString();
    }

    public static synchronized int getCollectionCount() {
        rebuildCollections(SkinDatabase.getSkins());
        // Leaves out "All", so skins in "Capes" and "Loose" give 3 entries and a count of 2.
        return Math.max(0, COLLECTIONS.size() - 1);
    }

    /**
     * Tries, in order, an equal non-blank hash, then an equal absolute file path, then a
     * case-insensitive name match; the first visible skin that matches wins.
     */
    private static Skin findMatchingSkin(Skin previousSelection) {
        if (previousSelection == null) {
            return null;
        }

        String previousHash = previousSelection.getHash();
        if (previousHash != null && !previousHash.isBlank()) {
            for (Skin skin : VISIBLE_SKINS) {
                if (previousHash.equals(skin.getHash())) {
                    return skin;
                }
            }
        }

        if (previousSelection.getFile() != null) {
            String previousFile = previousSelection.getFile().toAbsolutePath().toString();
            for (Skin skin : VISIBLE_SKINS) {
                if (skin.getFile() != null && previousFile.equals(skin.getFile().toAbsolutePath().toString())) {
                    return skin;
                }
            }
        }

        String previousName = previousSelection.getName();
        if (previousName != null && !previousName.isBlank()) {
            for (Skin skin : VISIBLE_SKINS) {
                if (previousName.equalsIgnoreCase(skin.getName())) {
                    return skin;
                }
            }
        }

        return null;
    }

    private static boolean matchesSearch(Skin skin) {
        if (searchQuery.isBlank()) {
            return true;
        }

        // Matches on the skin name or its model name, so the query "slim" lists every SLIM skin
        // whatever its name.
        String query = searchQuery.toLowerCase(Locale.ROOT);
        return skin.getName().toLowerCase(Locale.ROOT).contains(query)
                || skin.getModel().name().toLowerCase(Locale.ROOT).contains(query);
    }

    private static boolean matchesCollection(Skin skin) {
        if ("All".equals(collection)) {
            return true;
        }
        return collection.equals(collectionOf(skin));
    }

    private static void rebuildCollections(List<Skin> allSkins) {
        COLLECTIONS.clear();
        COLLECTIONS.add("All");

        for (Skin skin : allSkins) {
            String value = collectionOf(skin);
            if (!COLLECTIONS.contains(value)) {
                COLLECTIONS.add(value);
            }
        }

        COLLECTIONS.sort(String.CASE_INSENSITIVE_ORDER);
        if (!COLLECTIONS.contains(collection)) {
            collection = "All";
        }
    }

    // A skin's collection is its first subfolder under the skins directory
    private static String collectionOf(Skin skin) {
        if (skin == null || skin.getFile() == null) {
            return "Loose";
        }

        try {
            // For skins/Capes/a.png the relative path has two parts and gives "Capes"; for
            // skins/a.png it has one part and gives "Loose". relativize throws
            // IllegalArgumentException for paths it can't relate, and that case is also treated as
            // "Loose".
            Path relative = DirectoryManager.SKINS.relativize(skin.getFile());
            if (relative.getNameCount() <= 1) {
                return "Loose";
            }
            return relative.getName(0).toString();
        } catch (IllegalArgumentException ignored) {
            return "Loose";
        }
    }
}
