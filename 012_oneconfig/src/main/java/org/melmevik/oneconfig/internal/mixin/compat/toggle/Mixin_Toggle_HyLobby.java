/*
 * Makes HyLobby's HypixelPackets checks for Hypixel, lobby and Duels return false while the
 * "hylobby" toggle is off; with the toggle on, they answer normally.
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

// HyLobby: location detection gates. Force them false while the user has disabled hylobby.
@Pseudo
@Mixin(targets = "tomeko/hylobby/location/HypixelPackets", remap = false)
public class Mixin_Toggle_HyLobby {
    @Unique
    private static final ModToggle oneconfig$toggle = ModToggles.handle("hylobby");

    /**
     * Each listed name is injected on its own, and with require = 0 any name missing from the
     * loaded HyLobby is skipped without error.
     */
    @Inject(method = {"getOnHypixel", "getInLobby", "getInDuels"}, at = @At("HEAD"), cancellable = true, require = 0)
    private void oneconfig$force(CallbackInfoReturnable<Boolean> cir) {
        if (!oneconfig$toggle.isEnabled()) cir.setReturnValue(false);
    }
}
