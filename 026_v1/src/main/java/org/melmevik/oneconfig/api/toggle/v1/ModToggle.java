package org.melmevik.oneconfig.api.toggle.v1;

/**
 * A mod toggle allows the user to enable or disable a mod.
 */
public interface ModToggle {
    /**
     * Entrypoint key under which mod toggles are registered.
     */
    String ENTRYPOINT = "oneconfig:toggle";

    boolean isEnabled();

    /**
     * This interface holds no state, so each implementation must store the enabled flag itself.
     */
    void setEnabled(boolean enabled);

    /**
     * @return true if this mod toggle still needs to perform setup; false by default.
     */
    default boolean needsSetup() {
        return false;
    }
}
