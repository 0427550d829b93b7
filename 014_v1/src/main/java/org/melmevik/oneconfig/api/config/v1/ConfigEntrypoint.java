package org.melmevik.oneconfig.api.config.v1;

/**
 * The {@code oneconfig:config} entrypoint of a mod (declared in its fabric.mod.json): OneConfig runs it at start to
 * let the mod register its configs. A mod whose entrypoint fails or registers nothing gets its original config
 * extracted instead.
 */
public interface ConfigEntrypoint {
    void registerConfigs(Context context);

    /** What an entrypoint registers through. */
    interface Context {
        /** The id of the mod whose entrypoint runs. */
        String modId();

        /** Claims {@code config} (constructed by the entrypoint) for the mod; returns it. */
        <T extends Config> T register(T config);

        /** Sets what opens the mod's own config screen, offered next to its OneConfig pages. */
        void originalScreen(Runnable opener);
    }
}
