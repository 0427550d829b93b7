/*
 * One handler is injected at the HEAD of four boolean config getters, isHidden, isAlternate,
 * isFull and isForced, and makes each return false while the toggle is off. With require = 0, the
 * injector may match fewer of these names, even none, without failing.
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
@Mixin(targets = "dev/microcontrollers/sciophobia/config/SciophobiaConfig", remap = false)
public class Mixin_Toggle_Sciophobia {
    @Unique
    private static final ModToggle oneconfig$toggle = ModToggles.handle("sciophobia");

    @Inject(method = {"isHidden", "isAlternate", "isFull", "isForced"}, at = @At("HEAD"), cancellable = true, require = 0)
    private void oneconfig$force(CallbackInfoReturnable<Boolean> cir) {
        // When the toggle is on, all four getters return their stored values.
        if (!oneconfig$toggle.isEnabled()) {
            cir.setReturnValue(false);
        }
    }
}
