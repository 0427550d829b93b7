package org.melmevik.oneconfig.internal.mixin.compat.toggle;

import org.melmevik.oneconfig.api.ui.v1.ModToggles;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * <b>Detail Armor Bar</b>: while the {@code detailabreconst} toggle is disabled,
 * {@code ModCompatibility.isOverflowingBarsArmorLayerActive} reports true so the mod yields
 * its armor bar.
 */
@Pseudo
@Mixin(targets = "com.redlimerl.detailab.compat.ModCompatibility", remap = false)
public class Mixin_Toggle_DetailArmorBar {

    /**
     * The overflowing-bars layer is reported active so the mod yields its own bar; require = 0 and
     * Pseudo let this apply to nothing when the mod is absent.
     */
    @Inject(method = "isOverflowingBarsArmorLayerActive", at = @At("HEAD"), cancellable = true, require = 0)
    private static void oneconfig$yieldArmorBar(CallbackInfoReturnable<Boolean> cir) {
        if (!ModToggles.isEnabled("detailabreconst")) cir.setReturnValue(true);
    }
}
