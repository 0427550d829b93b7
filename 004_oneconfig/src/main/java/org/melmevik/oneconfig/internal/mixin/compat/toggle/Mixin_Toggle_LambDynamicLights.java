package org.melmevik.oneconfig.internal.mixin.compat.toggle;

import org.melmevik.oneconfig.api.ui.v1.ModToggles;
import org.melmevik.oneconfig.internal.compat.toggle.ModGates;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * <b>LambDynamicLights</b>: while the {@code lambdynlights} toggle is disabled, the config's
 * dynamic lights mode reads as {@code OFF} (if that constant can be resolved).
 */
@Pseudo
@Mixin(targets = "dev.lambdaurora.lambdynlights.DynamicLightsConfig", remap = false)
public class Mixin_Toggle_LambDynamicLights {

    @Inject(method = "getDynamicLightsMode", at = @At("HEAD"), cancellable = true, require = 0)
    private void oneconfig$off(CallbackInfoReturnable<Object> cir) {
        if (ModToggles.isEnabled("lambdynlights")) return;
        // Looked up by class and constant name, so the lights mod is not needed at compile time.
        Object off = ModGates.enumConstant("dev.lambdaurora.lambdynlights.DynamicLightsMode", "OFF");
        // If OFF cannot be resolved, the original mode is returned unchanged.
        if (off != null) cir.setReturnValue(off);
    }
}
