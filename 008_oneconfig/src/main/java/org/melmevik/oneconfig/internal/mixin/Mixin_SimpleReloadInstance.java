package org.melmevik.oneconfig.internal.mixin;

import net.minecraft.server.packs.resources.ReloadInstance;
import net.minecraft.server.packs.resources.ReloadableResourceManager;

import org.melmevik.oneconfig.api.event.v1.EventManager;
import org.melmevik.oneconfig.api.event.v1.events.ResourceFinishedLoading;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks the resource reload future built in
 * {@link ReloadableResourceManager#createReload} to fire
 * {@link ResourceFinishedLoading} once that reload completes without an error.
 */
@Mixin(ReloadableResourceManager.class)
public class Mixin_SimpleReloadInstance {
    /**
     * The hook runs at RETURN because only then does the built ReloadInstance exist, so its completion
     * future has something to chain onto.
     */
    @Inject(method = "createReload",
            at = @At("RETURN"))
    private void oneconfig$onResourceFinishedLoading(CallbackInfoReturnable<ReloadInstance> cir) {
        // This callback runs when that future completes, not during createReload itself.
        cir.getReturnValue().done().whenComplete((result, throwable) -> {
            // A reload that ends with an exception posts no event.
            if (throwable != null) {
                return;
            }
            EventManager.INSTANCE.post(ResourceFinishedLoading.INSTANCE);
        });
    }
}
