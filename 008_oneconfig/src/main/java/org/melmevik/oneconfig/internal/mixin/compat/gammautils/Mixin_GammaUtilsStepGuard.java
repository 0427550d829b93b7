/*
 * Raises the value returned by the targeted settings class's getStep to at least 1, patching it at
 * return; with @Pseudo and require = 0, the mixin loads without error when that class or method is
 * absent.
 */
package org.melmevik.oneconfig.internal.mixin.compat.gammautils;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "io/github/sjouwer/gammautils/config/ModConfig$GammaSettings", remap = false)
public class Mixin_GammaUtilsStepGuard {

    @Inject(method = "getStep", at = @At("RETURN"), cancellable = true, require = 0)
    private void oneconfig$positiveStep(CallbackInfoReturnable<Integer> cir) {
        // Example: a stored step of 0 or -5 comes back as 1, while 3 passes through unchanged.
        if (cir.getReturnValue() <= 0) {
            cir.setReturnValue(1);
        }
    }
}
