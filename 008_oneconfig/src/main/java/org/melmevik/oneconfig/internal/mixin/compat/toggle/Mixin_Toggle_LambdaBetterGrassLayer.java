/*
 * Makes hasBetterLayer return false while the toggle is off. The mode mixin on the config class
 * shares this key, so one toggle turns off both the layer check and the mode.
 */
package org.melmevik.oneconfig.internal.mixin.compat.toggle;

import org.melmevik.oneconfig.api.toggle.v1.ModToggle;
import org.melmevik.oneconfig.api.ui.v1.ModToggles;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "dev/lambdaurora/lambdabettergrass/LambdaBetterGrass", remap = false)
public class Mixin_Toggle_LambdaBetterGrassLayer {
    @Unique
    private static final ModToggle oneconfig$toggle = ModToggles.handle("lambdabettergrass");

    @Inject(method = "hasBetterLayer", at = @At("HEAD"), cancellable = true, require = 0)
    private void oneconfig$force(CallbackInfoReturnable<Boolean> cir) {
        // Setting the value at HEAD means the original method body is never evaluated.
        if (!oneconfig$toggle.isEnabled()) {
            cir.setReturnValue(false);
        }
    }
}
