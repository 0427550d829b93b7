package org.melmevik.oneconfig.internal.mixin.render;

import net.minecraft.client.renderer.GameRenderer;

import org.melmevik.oneconfig.internal.ui.compose.UiBlur;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets {@link UiBlur} take over the vanilla blur effect; the vanilla pass is skipped when it does.
 */
@Mixin(GameRenderer.class)
public class Mixin_UiBlur {
    /**
     * UiBlur.process returns true once it has blurred itself, and cancelling then keeps vanilla
     * from blurring again.
     */
    @Inject(method = "processBlurEffect", at = @At("HEAD"), cancellable = true)
    private void oneconfig$uiBlur(CallbackInfo ci) {
        if (UiBlur.process()) ci.cancel();
    }
}
