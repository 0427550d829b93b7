/*
 * Cancels the static render of the targeted toast renderer at HEAD while the toggle is off. It
 * shares its key with the allows hook, but reads it through a cached handle rather than through
 * ModToggles.isEnabled by key.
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

@Pseudo
@Mixin(targets = "com/wwaypoints/client/screen/UiToastRenderer", remap = false)
public class Mixin_Toggle_WWaypointsToasts {
    @Unique
    private static final ModToggle oneconfig$toggle = ModToggles.handle("wwaypoints");

    @Inject(method = "render", at = @At("HEAD"), cancellable = true, require = 0)
    private static void oneconfig$hideWhileOff(CallbackInfo ci) {
        // When the toggle is on, the toasts render normally.
        if (!oneconfig$toggle.isEnabled()) {
            ci.cancel();
        }
    }
}
