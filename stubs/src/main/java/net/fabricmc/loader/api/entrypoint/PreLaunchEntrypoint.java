// Stand-in for the mod loader's API (Fabric Loader): the "preLaunch" entrypoint, run before the game starts.
package net.fabricmc.loader.api.entrypoint;

@FunctionalInterface
public interface PreLaunchEntrypoint {
    void onPreLaunch();
}
