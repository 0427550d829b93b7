// Stand-in for the mod loader's API (Fabric Loader): an author or contributor named in a fabric.mod.json.
package net.fabricmc.loader.api.metadata;

public interface Person {
    String getName();
}
