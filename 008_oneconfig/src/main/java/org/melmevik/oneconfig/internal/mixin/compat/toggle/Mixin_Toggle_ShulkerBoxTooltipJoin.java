/*
 * After the target's static onJoinServer finishes, passes the named class to
 * ModGates.remaskIfOverwritten. No toggle is read here; that decision rests with ModGates.
 */
package org.melmevik.oneconfig.internal.mixin.compat.toggle;

import org.melmevik.oneconfig.internal.compat.toggle.ModGates;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com/misterpemodder/shulkerboxtooltip/impl/network/ClientNetworking", remap = false)
public class Mixin_Toggle_ShulkerBoxTooltipJoin {
    /**
     * TAIL places the call just before the final return, so it sees whatever onJoinServer changed.
     */
    @Inject(method = "onJoinServer", at = @At("TAIL"), require = 0)
    private static void oneconfig$maskAgain(CallbackInfo ci) {
        ModGates.remaskIfOverwritten("com.misterpemodder.shulkerboxtooltip.ShulkerBoxTooltip");
    }
}
