/*
 * Makes HyBedWarsConfig's debug-mode getter return false at its start whenever the "hybedwars"
 * toggle is off; while the toggle is on, the original method runs unchanged.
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

// HyBedWars: force debug mode off while the toggle is disabled.
@Pseudo
@Mixin(targets = "tomeko/hybedwars/config/HyBedWarsConfig", remap = false)
public class Mixin_Toggle_HyBedWarsConfig {
    @Unique
    private static final ModToggle oneconfig$toggle = ModToggles.handle("hybedwars");

    /**
     * With require = 0 a missing getter is skipped instead of failing the load, so a renamed
     * method would leave debug mode ungated.
     */
    @Inject(method = "getDebugModeEnabled", at = @At("HEAD"), cancellable = true, require = 0)
    private void oneconfig$force(CallbackInfoReturnable<Boolean> cir) {
        if (!oneconfig$toggle.isEnabled()) cir.setReturnValue(false);
    }
}
