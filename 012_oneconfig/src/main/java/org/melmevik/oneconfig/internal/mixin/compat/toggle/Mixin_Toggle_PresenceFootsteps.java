/*
 * Overrides PFConfig's enabled getter with false while the "presencefootsteps" toggle is off; with
 * the toggle on, the stored setting is returned.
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

// Presence Footsteps: getEnabled() reports false while the toggle is disabled.
@Pseudo
@Mixin(targets = "eu/ha3/presencefootsteps/PFConfig", remap = false)
public class Mixin_Toggle_PresenceFootsteps {
    @Unique
    private static final ModToggle oneconfig$toggle = ModToggles.handle("presencefootsteps");

    @Inject(method = "getEnabled", at = @At("HEAD"), cancellable = true, require = 0)
    private void oneconfig$force(CallbackInfoReturnable<Boolean> cir) {
        // Only the return value is replaced and the saved PFConfig setting is not written, so
        // turning the toggle back on restores the user's choice.
        if (!oneconfig$toggle.isEnabled()) cir.setReturnValue(false);
    }
}
