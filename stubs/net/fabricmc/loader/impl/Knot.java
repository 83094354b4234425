// Stand-in for Fabric Loader's Knot launcher (the loader is not served by any registry): reads the
// mods' fabric.mod.json, hands their mixin configs to sponge-mixin, and starts the game in a class
// loader that transforms the game's, the stand-ins' and the mods' classes as they load.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class Knot extends ClassLoader {
    /**
     * Shared with the launcher: injected code calls Mixin's callback classes, so they must be one.
     */
    private static final String[] PARENT_PACKAGES = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.", "org.objectweb.asm.",
        "org.slf4j.", "org.lwjgl.", "com.google.", "net.fabricmc.loader.impl."
    };

    static Knot loader;
    private static IMixinTransformer transformer;

    private Knot(ClassLoader parent) {
        super("knot", parent);
    }

    public static void main(String[] args) throws Throwable {
        if (System.getProperty("org.slf4j.simpleLogger.logFile") == null) {
            System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        }
        // The stand-in game draws its frames into images, never into a window.
        System.setProperty("java.awt.headless", "true");
        System.setProperty("mixin.service", MixinServiceKnot.class.getName());
        loader = new Knot(Knot.class.getClassLoader());

        MixinBootstrap.init();
        // The side is always client here; Fabric Loader sets it from how the game was launched,
        // client or server.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = new JsonParser().parse(reader).getAsJsonObject();
                if (mod.has("mixins")) {
                    for (JsonElement config : mod.getAsJsonArray("mixins")) {
                        // Entries must be plain config names here; Fabric Loader also accepts
                        // objects giving a config and the environment it applies to.
                        Mixins.addConfiguration(config.getAsString());
                    }
                }
            }
        }
        MixinServiceKnot.startDefaultPhase();
        transformer = ((MixinServiceKnot) MixinService.getService()).createTransformer();

        Thread.currentThread().setContextClassLoader(loader);
        loader.loadClass("net.minecraft.client.main.Main").getMethod("main", String[].class).invoke(null, (Object) args);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : PARENT_PACKAGES) {
            if (name.startsWith(prefix)) {
                return super.loadClass(name, resolve);
            }
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                byte[] bytes;
                try (InputStream stream = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                    if (stream == null) {
                        throw new ClassNotFoundException(name);
                    }
                    bytes = stream.readAllBytes();
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                bytes = transformer.transformClassBytes(name, name, bytes);
                loaded = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }
}
