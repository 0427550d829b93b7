package org.melmevik.oneconfig.api.toggle.v1;

import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * A simple interface that can be implemented by mods to allow the main OneConfig menu to enable or disable the mod, as well as check if it is currently enabled.
 *
 * <p>Implementations of this interface can be registered via an entrypoint named {@value #ENTRYPOINT}.
 */
public interface ModToggle {

    /**
     * The name of the entrypoint that {@link ModToggle} implementations should be registered to. <code>{@value}</code>.
     */
    String ENTRYPOINT = "oneconfig:toggle";

    /**
     * Check if the mod is enabled.
     *
     * @return true if the mod is enabled
     */
    boolean isEnabled();

    /**
     * Enable or disable the mod.
     *
     * @param enabled true if the mod should be enabled.
     */
    void setEnabled(boolean enabled);

    /**
     * {@return true if the mod needs additional setup to function}
     *
     * <p>It is fine to override this at runtime to change the return value.
     */
    default boolean needsSetup() {
        return false;
    }

    /**
     * Create an instance of {@link ModToggle} by using the supplied get and set functions.
     *
     * @param get a function that should return true if the mod is enabled, and false otherwise.
     * @param set a consumer that should enable or disable the mod when it is accepted.
     * @return an instance of {@link ModToggle} that will use the supplied get and set functions.
     */
    static ModToggle of(BooleanSupplier get, Consumer<Boolean> set) {
        // Nulls are rejected here when the toggle is created, not later on the first isEnabled or
        // setEnabled call.
        Objects.requireNonNull(get, "get");
        Objects.requireNonNull(set, "set");
        return new ModToggle() {
            @Override
            public boolean isEnabled() {
                // Nothing is cached, so every call re-reads get and reflects state changed
                // elsewhere in the mod.
                return get.getAsBoolean();
            }

            @Override
            public void setEnabled(boolean enabled) {
                // The primitive is autoboxed, so set never receives null from this call.
                set.accept(enabled);
            }
        };
    }

    /**
     * Create an instance of {@link ModToggle} by using the supplied get function. Its {@link #setEnabled(boolean)} does nothing.
     *
     * @param get a function that should return true if the mod is enabled, and false otherwise.
     * @return an instance of {@link ModToggle} that will use the supplied get function.
     */
    static ModToggle of(BooleanSupplier get) {
        // The no-op consumer keeps this toggle read-only, and a null get is still rejected by the
        // two-argument overload.
        return of(get, i -> {});
    }
}
