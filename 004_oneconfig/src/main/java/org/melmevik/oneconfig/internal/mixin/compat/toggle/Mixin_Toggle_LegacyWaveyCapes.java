package org.melmevik.oneconfig.internal.mixin.compat.toggle;

import org.melmevik.oneconfig.api.ui.v1.ModToggles;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * <b>WaveyCapes (melmevik fork)</b>: while the {@code legacy-waveycapes} toggle is disabled,
 * {@code CapeLayer.enabled()} returns false so the vanilla cape is used.
 */
@Pseudo
@Mixin(targets = "org.melmevik.waveycapes.CapeLayer", remap = false)
public class Mixin_Toggle_LegacyWaveyCapes {

    /**
     * Static because the target method is static. Returning false at HEAD skips the fork's cape;
     * require = 0 tolerates the fork being absent.
     */
    @Inject(method = "enabled", at = @At("HEAD"), cancellable = true, require = 0)
    private static void oneconfig$vanillaCape(CallbackInfoReturnable<Boolean> cir) {
        if (!ModToggles.isEnabled("legacy-waveycapes")) cir.setReturnValue(false);
    }
}
