// Stand-in for Fabric Loader's FabricLoader (not served by any registry): the mods are the
// fabric.mod.json files on the class path.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FabricLoader {
    private static FabricLoader instance;

    private final List<JsonObject> mods = new ArrayList<>();

    private FabricLoader() {
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(new JsonParser().parse(reader).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized FabricLoader getInstance() {
        if (instance == null) {
            instance = new FabricLoader();
        }
        return instance;
    }

    public boolean isModLoaded(String id) {
        // Built-in mods such as minecraft and java are not listed here, unlike Fabric Loader.
        return mods.stream().anyMatch(mod -> mod.get("id").getAsString().equals(id));
    }

    /**
     * A new instance of every entrypoint class listed under the key, in mod order.
     */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (JsonObject mod : mods) {
            JsonObject lists = mod.getAsJsonObject("entrypoints");
            if (lists == null || !lists.has(key)) {
                continue;
            }
            // Entries must be plain class names here; Fabric Loader also accepts objects naming an
            // adapter and a value.
            for (JsonElement className : lists.getAsJsonArray(key)) {
                try {
                    Class<?> entrypoint = Class.forName(className.getAsString(), true, FabricLoader.class.getClassLoader());
                    entrypoints.add(type.cast(entrypoint.getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Could not create entrypoint " + className, e);
                }
            }
        }
        return entrypoints;
    }
}
