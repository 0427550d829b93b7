// Stand-in for the mod loader's API (Fabric Loader): one loaded mod.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import net.fabricmc.loader.api.metadata.ModMetadata;

public interface ModContainer {
    ModMetadata getMetadata();

    /** The roots the mod's files are found under (its jar's root, or its class folder). */
    List<Path> getRootPaths();

    /** The mods bundled inside this one (jar-in-jar). */
    Collection<ModContainer> getContainedMods();
}
