/*
 * Makes three HyModConfig feature getters (coordinate waypoints, hiding the guild MOTD and MVP
 * emojis) return false while the "hymod" toggle is off; the HyMod location mixin shares this key.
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

// HyMod: gate the various feature toggles on our toggle.
@Pseudo
@Mixin(targets = "tomeko/hymod/config/HyModConfig", remap = false)
public class Mixin_Toggle_HyModConfig {
    @Unique
    private static final ModToggle oneconfig$toggle = ModToggles.handle("hymod");

    /**
     * Only these three getters are gated; other HyModConfig settings keep returning their stored
     * values when the toggle is off.
     */
    @Inject(method = {"getCoordsWaypointsEnabled", "getHideGuildMOTDEnabled", "getMvpEmojisEnabled"}, at = @At("HEAD"), cancellable = true, require = 0)
    private void oneconfig$force(CallbackInfoReturnable<Boolean> cir) {
        if (!oneconfig$toggle.isEnabled()) cir.setReturnValue(false);
    }
}
