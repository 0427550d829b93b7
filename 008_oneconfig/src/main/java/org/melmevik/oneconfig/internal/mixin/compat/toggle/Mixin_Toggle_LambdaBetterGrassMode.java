/*
 * While the shared toggle is off, getMode returns the OFF constant of the target's mode enum. The
 * constant is fetched from ModGates.enumConstant by name and returned as Object, because the enum
 * type appears only as a string.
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
@Mixin(targets = "dev/lambdaurora/lambdabettergrass/LBGConfig", remap = false)
public class Mixin_Toggle_LambdaBetterGrassMode {
    @Unique
    private static final ModToggle oneconfig$toggle = ModToggles.handle("lambdabettergrass");

    @Inject(method = "getMode", at = @At("HEAD"), cancellable = true, require = 0)
    private void oneconfig$off(CallbackInfoReturnable<Object> cir) {
        if (oneconfig$toggle.isEnabled()) return;
        Object off = ModGates.enumConstant("dev.lambdaurora.lambdabettergrass.LBGMode", "OFF");
        // If the lookup yields null, cir is not changed, so the original getMode runs rather than
        // returning null.
        if (off != null) cir.setReturnValue(off);
    }
}
