/*
 * Builds a player-skin preview widget by reflection. It tries a readable class name and then a
 * runtime class name, and feeds any declared constructor whose parameters can be filled by type.
 * Arguments come from the requested width and height, the client's entity models and a supplier
 * that re-reads the preview skin on each get. Every failure leads to a null result, which callers
 * must treat as no preview.
 */
package com.torvavia.rimskin.client.gui.widget;

import com.torvavia.rimskin.client.ingame.CompatiblePlayerSkinFactory;
import com.torvavia.rimskin.client.ingame.LocalSkinTexture;

import java.lang.reflect.Constructor;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_8685;

@Environment(EnvType.CLIENT)
public final class CompatiblePlayerSkinWidgetFactory {
    private static final String PLAYER_SKIN_WIDGET =
        "net.minecraft.client.gui.components.PlayerSkinWidget";
    /**
     * Tried in order; the first candidate that yields a widget wins.
     */
    private static final String[] PLAYER_SKIN_WIDGET_CANDIDATES = {
        PLAYER_SKIN_WIDGET, "net.minecraft.class_8765"
    };

    private CompatiblePlayerSkinWidgetFactory() {
    }

    public static class_339 create(int width, int height) {
        try {
            // Kept as Object so it can be matched against constructor parameter types by instance
            // checks.
            class_310 client = class_310.method_1551();
            Object entityModels = client.method_31974();
            class_8685 initialSkin = previewSkin();
            // Null only when both the selected skin and the default skin are unavailable; no
            // widget is built without a skin to show.
            if (initialSkin == null) {
                return null;
            }
            // A method reference rather than initialSkin, so each get reflects the selection at
            // that moment instead of the skin captured here.
            Supplier<?> skinSupplier = CompatiblePlayerSkinWidgetFactory::previewSkin;
            for (String className : PLAYER_SKIN_WIDGET_CANDIDATES) {
                class_339 widget;
                try {
                    Class<?> widgetClass = resolveClass(className);
                    widget = createWidget(widgetClass, width, height, entityModels, skinSupplier);
                } catch (ReflectiveOperationException | LinkageError ignored) {
                    continue;
                }
                if (widget != null) {
                    return widget;
                }
            }
        } catch (Throwable ignored) {
            // Preview is optional.
        }
        return null;
    }

    private static class_8685 previewSkin() {
        try {
            // Prefers the selected local skin; an exception or null falls through to the default
            // skin, which may itself be null.
            class_8685 skin = LocalSkinTexture.getSelectedOrDefaultSkin();
            if (skin != null) {
                return skin;
            }
        } catch (Throwable ignored) {
            // Fall back to vanilla's default skin.
        }
        return CompatiblePlayerSkinFactory.defaultSkin();
    }

    private static class_339 createWidget(
        Class<?> widgetClass,
        int width,
        int height,
        Object entityModels,
        Supplier<?> skinSupplier
    ) {
        // Constructors are tried in the order reflection reports them; one whose arguments cannot
        // be built, that throws, or that produces something other than a class_339 is passed over.
        for (Constructor<?> constructor : widgetClass.getDeclaredConstructors()) {
            Object[] arguments = argumentsFor(
                constructor.getParameterTypes(), width, height, entityModels, skinSupplier);
            if (arguments == null) {
                continue;
            }
            try {
                constructor.setAccessible(true);
                Object widget = constructor.newInstance(arguments);
                if (widget instanceof class_339 abstractWidget) {
                    return abstractWidget;
                }
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // Another constructor may match.
            }
        }
        return null;
    }

    private static Object[] argumentsFor(
        Class<?>[] parameters,
        int width,
        int height,
        Object entityModels,
        Supplier<?> skinSupplier
    ) {
        // Fills each parameter by type alone: the first int gets width, the second height and
        // later ints 0. The entity models go to a parameter they are an instance of, a Supplier
        // gets the skin supplier and booleans get false; any other type rejects the constructor.
        // Example: (int, int, M, Supplier, boolean) yields {width, height, models, supplier,
        // false}.
        Object[] arguments = new Object[parameters.length];
        int intArguments = 0;
        boolean hasWidth = false;
        boolean hasHeight = false;
        boolean hasModels = false;
        boolean hasSupplier = false;

        for (int i = 0; i < parameters.length; i++) {
            Class<?> parameter = parameters[i];
            if (parameter == int.class || parameter == Integer.class) {
                if (intArguments == 0) {
                    arguments[i] = width;
                    hasWidth = true;
                } else if (intArguments == 1) {
                    arguments[i] = height;
                    hasHeight = true;
                } else {
                    // Any further int parameters default to zero.
                    arguments[i] = 0;
                }
                intArguments++;
            } else if (entityModels != null && parameter.isInstance(entityModels)) {
                arguments[i] = entityModels;
                hasModels = true;
            } else if (Supplier.class.isAssignableFrom(parameter)) {
                arguments[i] = skinSupplier;
                hasSupplier = true;
            } else if (parameter == boolean.class || parameter == Boolean.class) {
                // Boolean parameters default to false.
                arguments[i] = false;
            } else {
                return null;
            }
        }

        // All four core values must be placed; a constructor lacking any of them, such as one with
        // a single int, is rejected.
        return hasWidth && hasHeight && hasModels && hasSupplier ? arguments : null;
    }

    private static String mappedClassName(String namedClass) {
        return FabricLoader.getInstance().getMappingResolver().mapClassName("named", namedClass);
    }

    private static Class<?> resolveClass(String namedClass) throws ClassNotFoundException {
        // Names with this prefix are runtime names and load directly.
        if (namedClass.startsWith("net.minecraft.class_")) {
            return Class.forName(namedClass);
        }
        // Other names go through Fabric's mapping resolver from the named namespace, falling back
        // to the unmapped name; a final ClassNotFoundException makes create skip the candidate.
        String mappedClass = mappedClassName(namedClass);
        try {
            return Class.forName(mappedClass);
        } catch (ClassNotFoundException ignored) {
            return Class.forName(namedClass);
        }
    }
}
