/*
 * While this mixin's toggle is off, getCurrentValue is cut short at HEAD and returns 1.0, but only
 * for radius handlers; all other handlers, and every handler while the toggle is on, run the
 * original method.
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
@Mixin(targets = "eu/midnightdust/blur/animations/AbstractAnimationHandler", remap = false)
public class Mixin_Toggle_BlurAnimation {
    /**
     * The handle is resolved once, during static initialization, and is shared by every instance
     * of the targeted handler hierarchy.
     */
    @Unique
    private static final ModToggle oneconfig$toggle = ModToggles.handle("blur");

    @Inject(method = "getCurrentValue", at = @At("HEAD"), cancellable = true, require = 0)
    private void oneconfig$fullRadius(CallbackInfoReturnable<Float> cir) {
        // An enabled toggle returns without touching cir, so the target computes its own value.
        if (oneconfig$toggle.isEnabled()) return;
        // Only the radius handler is pinned to 1.0; other handlers keep their values.
        if (this.getClass().getName().endsWith("BlurRadiusAnimationHandler")) {
            cir.setReturnValue(1f);
        }
    }
}
