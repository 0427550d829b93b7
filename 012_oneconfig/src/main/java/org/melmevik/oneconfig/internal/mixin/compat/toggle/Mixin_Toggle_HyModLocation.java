/*
 * Makes every listed HyMod HypixelPackets location check, from being on Hypixel to each game mode,
 * return false while the "hymod" toggle is off. It works together with the HyModConfig mixin under
 * the same key.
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

// HyMod: location detection gates. Force them all false while the user has disabled hymod.
@Pseudo
@Mixin(targets = "tomeko/hymod/location/HypixelPackets", remap = false)
public class Mixin_Toggle_HyModLocation {
    @Unique
    private static final ModToggle oneconfig$toggle = ModToggles.handle("hymod");

    /**
     * Adding a game mode means adding its getter name here; a misspelled name raises no error
     * because require = 0.
     */
    @Inject(method = {"getOnHypixel", "getInLobby", "getInBedwars", "getInSkywars",
        "getInDuels", "getInMurderMystery", "getInArcade", "getInAssassins", "getInFarmHunt"},
        at = @At("HEAD"), cancellable = true, require = 0)
    private void oneconfig$force(CallbackInfoReturnable<Boolean> cir) {
        if (!oneconfig$toggle.isEnabled()) cir.setReturnValue(false);
    }
}
