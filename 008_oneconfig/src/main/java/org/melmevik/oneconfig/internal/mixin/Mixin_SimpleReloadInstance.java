package org.melmevik.oneconfig.internal.mixin;

import net.minecraft.class_3304;
import net.minecraft.class_4011;

import org.melmevik.oneconfig.api.event.v1.EventManager;
import org.melmevik.oneconfig.api.event.v1.events.ResourceFinishedLoading;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks the resource reload future built in
 * {@link net.minecraft.class_3304#method_18232} to fire
 * {@link ResourceFinishedLoading} once that reload completes without an error.
 */
@Mixin(class_3304.class)
public class Mixin_SimpleReloadInstance {
    /**
     * The hook runs at RETURN because only then does the built class_4011 exist, so its completion
     * future has something to chain onto.
     */
    @Inject(method = "method_18232",
            at = @At("RETURN"))
    private void oneconfig$onResourceFinishedLoading(CallbackInfoReturnable<class_4011> cir) {
        // This callback runs when that future completes, not during method_18232 itself.
        cir.getReturnValue().method_18364().whenComplete((result, throwable) -> {
            // A reload that ends with an exception posts no event.
            if (throwable != null) {
                return;
            }
            EventManager.INSTANCE.post(ResourceFinishedLoading.INSTANCE);
        });
    }
}
