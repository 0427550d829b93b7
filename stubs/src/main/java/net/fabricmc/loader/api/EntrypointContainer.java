// Stand-in for the mod loader's API (Fabric Loader): an entrypoint object with the mod that declared it.
package net.fabricmc.loader.api;

public interface EntrypointContainer<T> {
    T getEntrypoint();

    ModContainer getProvider();
}
