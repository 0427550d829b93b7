/*
 * Stops HyChatter's waypoint drawing by cancelling the render callback before its body runs
 * whenever the "hychatter" toggle is off. It pairs with the config mixin that forces the waypoint
 * getter false.
 */
package org.melmevik.oneconfig.internal.mixin.compat.toggle;

import org.melmevik.oneconfig.api.toggle.v1.ModToggle;
import org.melmevik.oneconfig.api.ui.v1.ModToggles;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// HyChatter waypoint rendering: skip WaypointRenderer.onWorldRender when the toggle is off.
@Pseudo
@Mixin(targets = "tomeko/hychatter/waypoints/WaypointRenderer", remap = false)
public class Mixin_Toggle_HyChatterWaypoints {
    @Unique
    private static final ModToggle oneconfig$toggle = ModToggles.handle("hychatter");

    @Inject(method = "onWorldRender", at = @At("HEAD"), cancellable = true, require = 0)
    private void oneconfig$skip(CallbackInfo ci) {
        // The target is handled with a plain CallbackInfo, so ci.cancel() just returns early;
        // there is no value to substitute as in the Boolean getters.
        if (!oneconfig$toggle.isEnabled()) ci.cancel();
    }
}
