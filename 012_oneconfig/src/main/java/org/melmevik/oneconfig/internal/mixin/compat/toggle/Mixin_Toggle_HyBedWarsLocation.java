/*
 * Gates the HyBedWars HypixelPackets location checks: each listed getter returns false at its
 * start when the "hybedwars" toggle is off. It shares that key with the HyBedWars config mixin, so
 * one switch covers both.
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

// HyBedWars location detection gates. Force them false while the user has disabled
// hybedwars.
@Pseudo
@Mixin(targets = "tomeko/hybedwars/location/HypixelPackets", remap = false)
public class Mixin_Toggle_HyBedWarsLocation {
    @Unique
    private static final ModToggle oneconfig$toggle = ModToggles.handle("hybedwars");

    /**
     * One handler serves both getters, each matched on its own, and require = 0 tolerates either
     * one being absent.
     */
    @Inject(method = {"getOnHypixel", "getInBedwars"}, at = @At("HEAD"), cancellable = true, require = 0)
    private void oneconfig$force(CallbackInfoReturnable<Boolean> cir) {
        if (!oneconfig$toggle.isEnabled()) cir.setReturnValue(false);
    }
}
