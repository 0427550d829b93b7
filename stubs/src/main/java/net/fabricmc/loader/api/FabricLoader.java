// Stand-in for the mod loader's API (Fabric Loader, provided by the host in real life): the members the
// project calls. FabricLoaderImpl reads the fabric.mod.json files on the class path and creates entrypoints.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import net.fabricmc.loader.api.entrypoint.EntrypointContainer;

import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    Optional<ModContainer> getModContainer(String id);

    Collection<ModContainer> getAllMods();

    boolean isModLoaded(String id);

    <T> List<EntrypointContainer<T>> getEntrypointContainers(String key, Class<T> type);

    <T> List<T> getEntrypoints(String key, Class<T> type);

    /** The game folder (the launcher's --gameDir). */
    Path getGameDir();

    /** The game folder's config directory, where mods keep their settings. */
    Path getConfigDir();
}
