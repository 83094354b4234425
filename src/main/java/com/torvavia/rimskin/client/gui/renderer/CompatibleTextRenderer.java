/*
 * Draws a string through the graphics object. It first makes a direct call, and only if that call
 * throws does it use reflection over methods whose parameters fit a font, a text value, three ints
 * and an optional boolean. Matching methods are scanned once from the first graphics class seen
 * and cached in a shared static list. Text is converted to whatever type the matched parameter
 * takes. Failures are swallowed, so a call that finds no working method draws nothing.
 */
package com.torvavia.rimskin.client.gui.renderer;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public final class CompatibleTextRenderer {
    /**
     * Instance methods found by the first scan, reused for every later graphics object whatever
     * its class.
     */
    private static final List<Method> DRAW_METHODS = new ArrayList<>();
    /**
     * Set before scanning starts, so the scan runs only once even when it finds nothing.
     */
    private static boolean scanned;

    private CompatibleTextRenderer() {
    }

    public static void draw(class_332 graphics, class_327 font, String text, int x, int y, int color) {
        draw(graphics, font, text, x, y, color, false);
    }

    public static void draw(class_332 graphics, class_327 font, String text, int x, int y, int color, boolean shadow) {
        // Null inputs draw nothing rather than throw.
        if (graphics == null || font == null || text == null) {
            return;
        }
        try {
            graphics.method_51433(font, text, x, y, color, shadow);
            return;
        } catch (RuntimeException | LinkageError ignored) {
            // Try every supported compatibility shape below.
        }
        // Reached only when the direct call threw; each cached method is tried until one invokes
        // without an exception.
        for (Method method : methods(graphics.getClass())) {
            // Methods whose parameters do not fit these values yield null and are skipped.
            Object[] arguments = arguments(method.getParameterTypes(), font, text, x, y, color, shadow);
            if (arguments == null) {
                continue;
            }
            try {
                // Declared methods found through superclasses may be non-public, so access is
                // opened before invoking.
                method.setAccessible(true);
                method.invoke(graphics, arguments);
                return;
            } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
                // Another overload may be the real one in this version.
            }
        }
    }

    private static List<Method> methods(Class<?> graphicsClass) {
        if (!scanned) {
            scanned = true;
            // Walks the class and each superclass for declared methods of any visibility, then
            // adds public ones from getMethods; the contains check drops duplicates.
            for (Class<?> current = graphicsClass; current != null; current = current.getSuperclass()) {
                addTextMethods(current.getDeclaredMethods());
            }
            addTextMethods(graphicsClass.getMethods());
        }
        return DRAW_METHODS;
    }

    private static void addTextMethods(Method[] methods) {
        for (Method method : methods) {
            // Keeps only instance methods returning int or Integer whose parameters fit the draw
            // shape; placeholder values are passed so only the shape is tested.
            if (!Modifier.isStatic(method.getModifiers())
                && (method.getReturnType() == int.class || method.getReturnType() == Integer.class)
                && arguments(method.getParameterTypes(), null, "", 0, 0, 0, false) != null
                && !DRAW_METHODS.contains(method)) {
                DRAW_METHODS.add(method);
            }
        }
    }

    private static Object[] arguments(Class<?>[] types, class_327 font, String text, int x, int y, int color, boolean shadow) {
        // Shape rules: there are 5 or 6 parameters, the second takes the text, the third to fifth
        // are primitive int, and a sixth must be boolean or Boolean. For example, (font, String,
        // int, int, int, boolean) yields {font, text, x, y, color, shadow}.
        if (types.length != 5 && types.length != 6) {
            return null;
        }
        // When font is null, as during the scan, the first parameter's type is not checked.
        if (font != null && !types[0].isInstance(font)) {
            return null;
        }
        if (types[2] != int.class || types[3] != int.class || types[4] != int.class) {
            return null;
        }
        Object textArgument = textArgument(types[1], text);
        if (textArgument == null) {
            return null;
        }
        if (types.length == 5) {
            return new Object[]{font, textArgument, x, y, color};
        }
        if (types[5] != boolean.class && types[5] != Boolean.class) {
            return null;
        }
        return new Object[]{font, textArgument, x, y, color, shadow};
    }

    private static Object textArgument(Class<?> type, String text) {
        // A String parameter takes the text as is; otherwise the text is wrapped with
        // class_2561.method_43470 and used if the parameter accepts that.
        if (type.isInstance(text)) {
            return text;
        }
        class_2561 component = class_2561.method_43470(text);
        if (type.isInstance(component)) {
            return component;
        }
        // As a last resort, each public no-argument method of the wrapped value with a fitting
        // return type is called, and the first non-null result of the right type is used; null
        // means the parameter cannot take text.
        for (Method method : component.getClass().getMethods()) {
            if (method.getParameterCount() != 0 || !type.isAssignableFrom(method.getReturnType())) {
                continue;
            }
            try {
                Object value = method.invoke(component);
                if (value != null && type.isInstance(value)) {
                    return value;
                }
            } catch (ReflectiveOperationException | RuntimeException | LinkageError ignored) {
                // Keep looking for another supported text conversion.
            }
        }
        return null;
    }
}
