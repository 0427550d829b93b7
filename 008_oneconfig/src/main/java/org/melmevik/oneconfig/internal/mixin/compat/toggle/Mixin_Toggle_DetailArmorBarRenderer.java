/*
 * Cancels the targeted renderer's render at HEAD while the shared toggle is off, so none of that
 * method's drawing happens. It is an instance method, unlike the static hooks that use the same
 * key.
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
@Mixin(targets = "com/redlimerl/detailab/render/ArmorBarRenderer", remap = false)
public class Mixin_Toggle_DetailArmorBarRenderer {
    @Unique
    private static final ModToggle oneconfig$toggle = ModToggles.handle("detailabreconst");

    @Inject(method = "render", at = @At("HEAD"), cancellable = true, require = 0)
    private void oneconfig$skipBar(CallbackInfo ci) {
        // Cancelling a void method at HEAD returns at once and skips its whole body.
        if (!oneconfig$toggle.isEnabled()) ci.cancel();
    }
}
