/*
 * Forces HyBridgeConfig's debug-mode getter to return false while the "hybridge" toggle is off,
 * and leaves the getter untouched while it is on.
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

// HyBridge: force debug mode off while the toggle is disabled.
@Pseudo
@Mixin(targets = "tomeko/hybridge/config/HyBridgeConfig", remap = false)
public class Mixin_Toggle_HyBridgeConfig {
    @Unique
    private static final ModToggle oneconfig$toggle = ModToggles.handle("hybridge");

    @Inject(method = "getDebugModeEnabled", at = @At("HEAD"), cancellable = true, require = 0)
    private void oneconfig$force(CallbackInfoReturnable<Boolean> cir) {
        // setReturnValue on a cancellable HEAD injection returns at once, so the original body
        // never runs; when the toggle is enabled nothing is set and the method proceeds.
        if (!oneconfig$toggle.isEnabled()) cir.setReturnValue(false);
    }
}
