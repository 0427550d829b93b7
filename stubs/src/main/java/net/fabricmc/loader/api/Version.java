// Stand-in for the mod loader's API (Fabric Loader): a mod's version as its fabric.mod.json gives it.
package net.fabricmc.loader.api;

public interface Version {
    String getFriendlyString();
}
