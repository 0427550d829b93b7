package org.melmevik.oneconfig.internal.utils;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

/**
 * Optional, zero-compile-dependency Argentum bridge. When Argentum is present, the helpers forward
 * to the static methods of its {@code FullscreenSettings} API; when absent the static methods
 * harmlessly do nothing.
 */
public final class ArgentumFullscreen {

    private static final MethodHandle IS_EXCLUSIVE;
    private static final MethodHandle SET_EXCLUSIVE;

    static {
        MethodHandle get = null;
        MethodHandle set = null;
        try {
            // The class is looked up by name so there is no compile-time dependency. If only
            // isExclusive resolves, get is kept and set stays null, so the two helpers work
            // independently.
            Class<?> api = Class.forName("dev.rdh.argentum.api.config.FullscreenSettings");
            MethodHandles.Lookup lookup = MethodHandles.publicLookup();
            get = lookup.findStatic(api, "isExclusive", MethodType.methodType(boolean.class));
            set = lookup.findStatic(api, "setExclusive", MethodType.methodType(void.class, boolean.class));
        } catch (ReflectiveOperationException | LinkageError ignored) {
            // Argentum not present / incompatible; helpers no-op.
        }
        // The final fields are assigned once, after the try, so they are definitely assigned
        // whatever failed.
        IS_EXCLUSIVE = get;
        SET_EXCLUSIVE = set;
    }

    private ArgentumFullscreen() {
    }

    /** @return the current exclusive-fullscreen flag, or {@code null} if Argentum is unavailable. */
    public static Boolean isExclusive() {
        if (IS_EXCLUSIVE == null) return null;
        try {
            // invokeExact needs the call site to be ()boolean, which the primitive cast gives. Any
            // exception from the call yields null.
            return (boolean) IS_EXCLUSIVE.invokeExact();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** Set the exclusive-fullscreen flag. No-op when Argentum is unavailable. */
    public static void setExclusive(boolean exclusive) {
        if (SET_EXCLUSIVE == null) return;
        try {
            // The call site type (boolean)void matches the handle exactly, and anything thrown by
            // the target is swallowed.
            SET_EXCLUSIVE.invokeExact(exclusive);
        } catch (Throwable ignored) {
        }
    }
}
