/*
 * While the toggle is off, getDynamicLightsMode returns the OFF constant of the target's mode enum
 * instead of the configured mode. The constant comes from ModGates.enumConstant by class and
 * constant name, so the enum is named only as a string, and the callback is typed as Object.
 */
package org.melmevik.oneconfig.internal.mixin.compat.toggle;

import org.melmevik.oneconfig.api.toggle.v1.ModToggle;
import org.melmevik.oneconfig.api.ui.v1.ModToggles;
import org.melmevik.oneconfig.internal.compat.toggle.ModGates;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "dev/lambdaurora/lambdynlights/DynamicLightsConfig", remap = false)
public class Mixin_Toggle_LambDynamicLights {
    @Unique
    private static final ModToggle oneconfig$toggle = ModToggles.handle("lambdynlights");

    @Inject(method = "getDynamicLightsMode", at = @At("HEAD"), cancellable = true, require = 0)
    private void oneconfig$off(CallbackInfoReturnable<Object> cir) {
        if (oneconfig$toggle.isEnabled()) return;
        Object off = ModGates.enumConstant("dev.lambdaurora.lambdynlights.DynamicLightsMode", "OFF");
        // A null lookup leaves cir untouched, so the original method runs instead of returning
        // null.
        if (off != null) cir.setReturnValue(off);
    }
}
