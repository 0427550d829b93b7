package org.melmevik.oneconfig.internal.compat.toggle;

/**
 * Reflection helpers for the toggle mixins, which reach other mods' classes by name only.
 */
public final class ModGates {
    private ModGates() {
    }

    /** The constant [name] of the enum class [className], or null when the class or constant is not there. */
    public static Object enumConstant(String className, String name) {
        try {
            Class<?> type = Class.forName(className, false, ModGates.class.getClassLoader());
            for (Object constant : type.getEnumConstants() == null ? new Object[0] : type.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(name)) return constant;
            }
        } catch (ClassNotFoundException | LinkageError ignored) {
            // the mod is not loaded
        }
        return null;
    }
}
