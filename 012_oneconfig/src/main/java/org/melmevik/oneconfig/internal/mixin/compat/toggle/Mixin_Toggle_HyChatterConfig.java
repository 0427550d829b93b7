/*
 * Makes HyChatterConfig's coordinate-waypoint and debug-mode getters return false at their start
 * while the "hychatter" toggle is off; the waypoint renderer mixin reads the same key.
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

// HyChatter: gate waypoints + debug-mode toggles on our toggle.
@Pseudo
@Mixin(targets = "tomeko/hychatter/config/HyChatterConfig", remap = false)
public class Mixin_Toggle_HyChatterConfig {
    @Unique
    private static final ModToggle oneconfig$toggle = ModToggles.handle("hychatter");

    /**
     * Both getters share one handler, so turning the toggle off disables waypoints and debug mode
     * together; neither can stay on alone.
     */
    @Inject(method = { "getCoordsWaypointsEnabled", "getDebugModeEnabled" }, at = @At("HEAD"), cancellable = true, require = 0)
    private void oneconfig$force(CallbackInfoReturnable<Boolean> cir) {
        if (!oneconfig$toggle.isEnabled()) cir.setReturnValue(false);
    }
}
