/*
 * Skips the static checkArmorDurability entirely while the shared toggle is off by cancelling it
 * at HEAD. Because the method returns void, cancelling needs no replacement value.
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
@Mixin(targets = "com/redlimerl/detailab/events/DurabilityNotificationHandler", remap = false)
public class Mixin_Toggle_DetailArmorBarDurability {
    @Unique
    private static final ModToggle oneconfig$toggle = ModToggles.handle("detailabreconst");

    @Inject(method = "checkArmorDurability", at = @At("HEAD"), cancellable = true, require = 0)
    private static void oneconfig$skip(CallbackInfo ci) {
        // With the toggle on nothing is cancelled, and the original check runs as usual.
        if (!oneconfig$toggle.isEnabled()) ci.cancel();
    }
}
