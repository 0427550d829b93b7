/*
 * While the toggle is off, the static isOverflowingBarsArmorLayerActive check answers true without
 * running its own logic. The durability and renderer hooks use the same key, so one toggle governs
 * all three.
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
@Mixin(targets = "com/redlimerl/detailab/compat/ModCompatibility", remap = false)
public class Mixin_Toggle_DetailArmorBar {
    @Unique
    private static final ModToggle oneconfig$toggle = ModToggles.handle("detailabreconst");

    @Inject(method = "isOverflowingBarsArmorLayerActive",
            at = @At("HEAD"),
            cancellable = true,
            require = 0)
    private static void oneconfig$yieldArmorBar(CallbackInfoReturnable<Boolean> cir) {
        if (!oneconfig$toggle.isEnabled()) {
            // Unlike the hooks that force false, this one reports true while the toggle is off.
            cir.setReturnValue(true);
        }
    }
}
