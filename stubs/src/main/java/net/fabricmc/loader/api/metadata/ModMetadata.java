// Stand-in for the mod loader's API (Fabric Loader): what a mod's fabric.mod.json says of it.
package net.fabricmc.loader.api.metadata;

public interface ModMetadata {
    String getId();

    String getName();

    net.fabricmc.loader.api.Version getVersion();

    java.util.Collection<Person> getAuthors();

    java.util.Collection<Person> getContributors();
}
