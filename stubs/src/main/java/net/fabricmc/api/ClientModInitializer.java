// Stand-in for the mod loader's API (Fabric Loader): the "client" entrypoint, run once the game client exists.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
