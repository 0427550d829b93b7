/*
 * Makes the targeted class's isEnabled report false while this mixin's toggle is off, returning at
 * HEAD before the original body runs; with the toggle on, the original result is used unchanged.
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
@Mixin(targets = "de/johni0702/minecraft/bobby/Bobby", remap = false)
public class Mixin_Toggle_Bobby {
    /**
     * Resolved once at class initialization; its state is queried on every intercepted call.
     */
    @Unique
    private static final ModToggle oneconfig$toggle = ModToggles.handle("bobby");

    @Inject(method = "isEnabled", at = @At("HEAD"), cancellable = true, require = 0)
    private void oneconfig$force(CallbackInfoReturnable<Boolean> cir) {
        // Only the off case is forced, so an on toggle can never turn the target on.
        if (!oneconfig$toggle.isEnabled()) {
            cir.setReturnValue(false);
        }
    }
}
