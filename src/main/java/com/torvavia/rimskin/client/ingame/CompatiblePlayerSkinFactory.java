/*
 * Builds skin-related game objects by reflection, so one code path fits several shapes of the same
 * classes. createDynamicTexture picks a texture constructor with or without a label supplier.
 * create tries static four-argument factories on class_8685 first and six-argument constructors
 * second, filling them from the texture id, slim flag and an optional vanilla skin. defaultSkin
 * asks candidate classes for a static method producing a class_8685. Failed attempts are swallowed
 * and the next shape tried, ending in null or, for the texture, an exception.
 */
package com.torvavia.rimskin.client.ingame;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.UUID;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8685;

@Environment(EnvType.CLIENT)
public final class CompatiblePlayerSkinFactory {
    private static final String DEFAULT_PLAYER_SKIN =
        "net.minecraft.client.resources.DefaultPlayerSkin";
    private static final String[] DEFAULT_PLAYER_SKIN_CANDIDATES = {
        DEFAULT_PLAYER_SKIN, "net.minecraft.class_1068"
    };

    private CompatiblePlayerSkinFactory() {
    }

    public static class_1043 createDynamicTexture(String label, class_1011 image)
        throws ReflectiveOperationException {
        // The label is wrapped in a Supplier for the two-argument form and dropped for the
        // one-argument form; the first constructor that builds wins, and the exception below is
        // thrown only when none does.
        for (Constructor<?> constructor : class_1043.class.getDeclaredConstructors()) {
            Class<?>[] parameters = constructor.getParameterTypes();
            try {
                constructor.setAccessible(true);
                if (parameters.length == 2
                    && Supplier.class.isAssignableFrom(parameters[0])
                    && parameters[1] == class_1011.class) {
                    return (class_1043) constructor.newInstance(
                        (Supplier<String>) () -> label, image);
                }
                if (parameters.length == 1 && parameters[0] == class_1011.class) {
                    return (class_1043) constructor.newInstance(image);
                }
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // Try every known DynamicTexture constructor family.
            }
        }
        throw new ReflectiveOperationException("No compatible DynamicTexture constructor found.");
    }

    public static class_8685 create(class_2960 textureId, class_8685 vanillaSkin, boolean slim) {
        // A null id yields null before any reflection.
        if (textureId == null) {
            return null;
        }

        // The constructor path runs only if no factory method produced a skin.
        class_8685 skin = createWithFactoryMethod(textureId, vanillaSkin, slim);
        if (skin != null) {
            return skin;
        }

        return createWithConstructor(textureId, vanillaSkin, slim);
    }

    /**
     * Resolves vanilla's default player skin through reflection.
     */
    public static class_8685 defaultSkin() {
        // Candidates are tried in order, the readable name first.
        for (String className : DEFAULT_PLAYER_SKIN_CANDIDATES) {
            try {
                Class<?> defaultSkinClass = resolveClass(className);
                // Only public static methods returning class_8685 whose parameters
                // defaultSkinArguments can fill are called; the first non-null skin is returned.
                for (Method method : defaultSkinClass.getMethods()) {
                    if (!Modifier.isStatic(method.getModifiers())
                        || !class_8685.class.isAssignableFrom(method.getReturnType())) {
                        continue;
                    }
                    Object[] arguments = defaultSkinArguments(method);
                    if (arguments == null) {
                        continue;
                    }
                    class_8685 skin = (class_8685) method.invoke(null, arguments);
                    if (skin != null) {
                        return skin;
                    }
                }
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // Try the next candidate class.
            }
        }
        return null;
    }

    private static Object[] defaultSkinArguments(Method method) {
        Class<?>[] parameters = method.getParameterTypes();
        // Accepts a method with no arguments, or one taking a single UUID read from
        // client.method_1548().method_44717(); without a client or that value the method is
        // skipped.
        if (parameters.length == 0) {
            return new Object[0];
        }
        if (parameters.length == 1 && parameters[0] == UUID.class) {
            class_310 client = class_310.method_1551();
            if (client == null || client.method_1548() == null) {
                return null;
            }
            return new Object[]{client.method_1548().method_44717()};
        }
        return null;
    }

    private static class_8685 createWithFactoryMethod(
        class_2960 textureId, class_8685 vanillaSkin, boolean slim) {
        // Factory shape: public static, returns class_8685, four parameters; the first takes the
        // texture, the fourth a model enum constant, and the middle two come from the vanilla
        // skin.
        for (Method method : class_8685.class.getMethods()) {
            if (!Modifier.isStatic(method.getModifiers())
                || !class_8685.class.isAssignableFrom(method.getReturnType())
                || method.getParameterCount() != 4) {
                continue;
            }

            Class<?>[] parameters = method.getParameterTypes();
            Object body = textureArgument(parameters[0], textureId);
            Object model = modelArgument(parameters[3], slim);
            // Without a texture value or model constant the method is skipped; cape and elytra may
            // still be null.
            if (body == null || model == null) {
                continue;
            }

            // The skip counts make these take later accessor matches rather than the first: if
            // fitting accessors give non-null A, B, C in reflection order, cape is B and elytra is
            // C.
            Object cape = compatibleVanillaComponent(vanillaSkin, parameters[1], 1);
            Object elytra = compatibleVanillaComponent(vanillaSkin, parameters[2], 2);
            try {
                return (class_8685) method.invoke(null, body, cape, elytra, model);
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // Try the next factory method.
            }
        }
        return null;
    }

    private static class_8685 createWithConstructor(
        class_2960 textureId, class_8685 vanillaSkin, boolean slim) {
        for (Constructor<?> constructor : class_8685.class.getDeclaredConstructors()) {
            Class<?>[] parameters = constructor.getParameterTypes();
            // Only six-parameter constructors are considered, and each parameter is filled by
            // type.
            if (parameters.length != 6) {
                continue;
            }

            Object[] arguments = new Object[parameters.length];
            boolean usable = true;
            for (int i = 0; i < parameters.length; i++) {
                Class<?> parameter = parameters[i];
                // Slot 0 takes the id directly; Strings get null, booleans false and enums a model
                // constant. A later slot accepting the id type takes the vanilla skin's accessor
                // value after skipping i - 1 matches, and any other type rejects the constructor.
                // Example: (id, String, id, id, Enum, boolean) gives slots 2 and 3 the second and
                // third matches.
                if (i == 0 && parameter.isInstance(textureId)) {
                    arguments[i] = textureId;
                } else if (parameter == String.class) {
                    // String parameters are left null.
                    arguments[i] = null;
                } else if (parameter == boolean.class || parameter == Boolean.class) {
                    arguments[i] = false;
                } else if (parameter.isEnum()) {
                    arguments[i] = modelArgument(parameter, slim);
                } else if (parameter.isInstance(textureId)) {
                    arguments[i] = compatibleVanillaComponent(vanillaSkin, parameter, i - 1);
                } else {
                    usable = false;
                    break;
                }
                // An enum with none of the expected constant names rejects the constructor rather
                // than receiving null.
                if (parameter.isEnum() && arguments[i] == null) {
                    usable = false;
                    break;
                }
            }
            if (!usable) {
                continue;
            }

            try {
                constructor.setAccessible(true);
                return (class_8685) constructor.newInstance(arguments);
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // Try the next constructor.
            }
        }
        return null;
    }

    private static Object textureArgument(Class<?> targetType, class_2960 textureId) {
        // Uses the id directly if accepted; otherwise, for a nested target type, tries each nested
        // class of its owner that is a subtype and returns the first one built from the id.
        if (targetType.isInstance(textureId)) {
            return textureId;
        }
        Class<?> owner = targetType.getDeclaringClass();
        if (owner == null) {
            return null;
        }
        for (Class<?> candidate : owner.getDeclaredClasses()) {
            if (!targetType.isAssignableFrom(candidate)) {
                continue;
            }
            Object value = instantiateTexture(candidate, textureId);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    private static Object instantiateTexture(Class<?> textureType, class_2960 textureId) {
        // Takes whichever constructor fits first, one taking the id twice or once, in reflection
        // order; one that throws is skipped.
        for (Constructor<?> constructor : textureType.getDeclaredConstructors()) {
            Class<?>[] parameters = constructor.getParameterTypes();
            try {
                constructor.setAccessible(true);
                if (parameters.length == 2
                    && parameters[0].isInstance(textureId)
                    && parameters[1].isInstance(textureId)) {
                    return constructor.newInstance(textureId, textureId);
                }
                if (parameters.length == 1 && parameters[0].isInstance(textureId)) {
                    return constructor.newInstance(textureId);
                }
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // Try the next constructor.
            }
        }
        return null;
    }

    private static Object modelArgument(Class<?> modelType, boolean slim) {
        if (!modelType.isEnum()) {
            return null;
        }
        // Example: slim true picks SLIM, or ALEX if the enum has no SLIM; slim false picks WIDE,
        // then STEVE. Non-enum types give null.
        String primary = slim ? "SLIM" : "WIDE";
        String fallback = slim ? "ALEX" : "STEVE";
        Object value = enumConstant(modelType, primary);
        return value != null ? value : enumConstant(modelType, fallback);
    }

    private static Object enumConstant(Class<?> type, String name) {
        // Null for non-enum types; names match exactly, case included.
        Object[] constants = type.getEnumConstants();
        if (constants == null) {
            return null;
        }
        for (Object constant : constants) {
            if (constant instanceof Enum<?> value && value.name().equals(name)) {
                return constant;
            }
        }
        return null;
    }

    private static Object compatibleVanillaComponent(
        class_8685 vanillaSkin, Class<?> targetType, int skip) {
        // Without a vanilla skin or for a primitive target this returns null, and callers pass
        // that null on as the argument.
        if (vanillaSkin == null || targetType.isPrimitive()) {
            return null;
        }
        int matchesToSkip = Math.max(0, skip);
        // Calls each public no-argument accessor with a fitting return type. Null results and
        // failing accessors do not count toward the skip, and matches are taken in reflection
        // order.
        for (Method method : vanillaSkin.getClass().getMethods()) {
            if (method.getParameterCount() != 0
                || !targetType.isAssignableFrom(method.getReturnType())) {
                continue;
            }
            try {
                Object value = method.invoke(vanillaSkin);
                if (value == null) {
                    continue;
                }
                if (matchesToSkip > 0) {
                    matchesToSkip--;
                    continue;
                }
                return value;
            } catch (ReflectiveOperationException | LinkageError ignored) {
                // Try the remaining accessors.
            }
        }
        return null;
    }

    private static Class<?> resolveClass(String namedClass) throws ClassNotFoundException {
        // Prefixed runtime names load directly; others are mapped from the named namespace and
        // fall back to the unmapped name.
        if (namedClass.startsWith("net.minecraft.class_")) {
            return Class.forName(namedClass);
        }
        String mappedClass = FabricLoader.getInstance()
            .getMappingResolver()
            .mapClassName("named", namedClass);
        try {
            return Class.forName(mappedClass);
        } catch (ClassNotFoundException ignored) {
            return Class.forName(namedClass);
        }
    }
}
