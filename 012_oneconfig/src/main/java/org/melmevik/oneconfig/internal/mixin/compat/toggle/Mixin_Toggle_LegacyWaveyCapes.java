/*
 * Gates LegacyWaveyCapes behind the "legacy-waveycapes" toggle by short-circuiting CapeLayer's
 * enabled check; while the toggle is on, the check runs as written.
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

// LegacyWaveyCapes: CapeLayer.enabled() reports false while the toggle is disabled.
@Pseudo
@Mixin(targets = "org/melmevik/waveycapes/CapeLayer", remap = false)
public class Mixin_Toggle_LegacyWaveyCapes {
    @Unique
    private static final ModToggle oneconfig$toggle = ModToggles.handle("legacy-waveycapes");

    /**
     * The handler is static because Mixin requires its staticness to match the target, so it only
     * applies if enabled() is static; with require = 0 a mismatch is skipped.
     */
    @Inject(method = "enabled", at = @At("HEAD"), cancellable = true, require = 0)
    private static void oneconfig$vanillaCape(CallbackInfoReturnable<Boolean> cir) {
        if (!oneconfig$toggle.isEnabled()) cir.setReturnValue(false);
    }
}
