/*
 * Holds the loaded skins in one list plus two lookup maps, one keyed by lower-cased name and one
 * by hash. Every public method is synchronized on the class, so readers never see the three
 * collections half-updated.
 */
package com.torvavia.rimskin.database;

import com.torvavia.rimskin.skin.Skin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SkinDatabase {

    private SkinDatabase() {}

    private static final List<Skin> SKINS =
            new ArrayList<>();

    private static final Map<String, Skin> NAME_INDEX =
            new HashMap<>();

    private static final Map<String, Skin> HASH_INDEX =
            new HashMap<>();

    public static synchronized void clear() {
        SKINS.clear();
        NAME_INDEX.clear();
        HASH_INDEX.clear();
    }

    public static synchronized void add(Skin skin) {
        if (skin == null) {
            return;
        }

        SKINS.add(skin);

        // Names are stored lower-cased so containsName matches regardless of case; a later skin
        // with the same name or hash replaces the earlier map entry, while SKINS keeps both.
        NAME_INDEX.put(
                skin.getName().toLowerCase(),
                skin
        );

        HASH_INDEX.put(
                skin.getHash(),
                skin
        );
    }

    public static synchronized boolean containsHash(
            String hash
    ) {
        return HASH_INDEX.containsKey(hash);
    }

    public static synchronized boolean containsName(
            String name
    ) {
        if (name == null) {
            return false;
        }

        return NAME_INDEX.containsKey(
                name.toLowerCase()
        );
    }

    public static synchronized List<Skin> getSkins() {
        // Returns an unmodifiable snapshot, so callers cannot change SKINS and do not see later
        // adds.
        return List.copyOf(SKINS);
    }

    public static synchronized int size() {
        return SKINS.size();
    }
}
