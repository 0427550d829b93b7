// Stand-in for the game's resource manager (provided by the host in real life): the game's and the mods' assets,
// read from the class path; the game reloads them at start. At the end of createReload the stand-in makes the call
// OneConfig's Mixin_SimpleReloadInstance makes there: once the reload is done, it posts ResourceFinishedLoading.
package net.minecraft.server.packs.resources;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

public final class ReloadableResourceManager {
    /** The resource at [id]: the class path's file assets/<namespace>/<path>, or empty when there is none. */
    public Optional<Resource> getResource(Identifier id) {
        String name = "assets/" + id.getNamespace() + "/" + id.getPath();
        return Optional.ofNullable(ReloadableResourceManager.class.getClassLoader().getResource(name)).map(Resource::new);
    }

    /** Reloads the resources (the stand-in reads them from the class path when asked, so there is nothing to load). */
    public ReloadInstance createReload() {
        ReloadInstance reload = new ReloadInstance(CompletableFuture.completedFuture(null));
        reload.done().whenComplete((result, error) -> {
            if (error == null) Minecraft.postModEvent("ResourceFinishedLoading");
        });
        return reload;
    }
}
