/*
 * Makes the HyBridge HypixelPackets checks for Hypixel, Duels and The Bridge return false while
 * the "hybridge" toggle is off. The key matches the HyBridge config mixin, so both obey the same
 * switch.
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

// HyBridge location detection gates. Force them false while the user has disabled hybridge.
@Pseudo
@Mixin(targets = "tomeko/hybridge/location/HypixelPackets", remap = false)
public class Mixin_Toggle_HyBridgeLocation {
    @Unique
    private static final ModToggle oneconfig$toggle = ModToggles.handle("hybridge");

    @Inject(method = {"getOnHypixel", "getInDuels", "getInTheBridge"}, at = @At("HEAD"), cancellable = true, require = 0)
    private void oneconfig$force(CallbackInfoReturnable<Boolean> cir) {
        // isEnabled() is read on every call rather than cached here, so each check asks the toggle
        // again.
        if (!oneconfig$toggle.isEnabled()) cir.setReturnValue(false);
    }
}
