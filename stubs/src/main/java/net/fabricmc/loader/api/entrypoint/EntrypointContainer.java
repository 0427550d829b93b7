// Stand-in for the mod loader's API (Fabric Loader): an entrypoint object with the mod that declared it.
package net.fabricmc.loader.api.entrypoint;

import net.fabricmc.loader.api.ModContainer;

public interface EntrypointContainer<T> {
    T getEntrypoint();

    ModContainer getProvider();

    /** The entrypoint as declared in fabric.mod.json (its class name). */
    String getDefinition();
}
