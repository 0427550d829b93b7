package org.melmevik.oneconfig.internal.mixin.compat.toggle;

import org.melmevik.oneconfig.internal.compat.toggle.ModGates;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Brackets the static saveToFile with two ModGates calls that take the same class name:
 * unmaskForSave runs at HEAD before any of the method's work, and maskAfterSave runs at return.
 */
@Pseudo
@Mixin(targets = "com/misterpemodder/shulkerboxtooltip/impl/config/ConfigurationHandler", remap = false)
public class Mixin_Toggle_ShulkerBoxTooltipSave {
    /** Lifts the mask for the duration of the write. */
    @Inject(method = "saveToFile", at = @At("HEAD"), require = 0)
    private static void oneconfig$keepMaskOffDisk(CallbackInfo ci) {
        ModGates.unmaskForSave("com.misterpemodder.shulkerboxtooltip.ShulkerBoxTooltip");
    }

    /**
     * RETURN matches every return instruction, so this follows each normal exit. If an exception
     * leaves saveToFile, this hook is bypassed and maskAfterSave does not run for that call.
     */
    @Inject(method = "saveToFile", at = @At("RETURN"), require = 0)
    private static void oneconfig$maskAgain(CallbackInfo ci) {
        ModGates.maskAfterSave("com.misterpemodder.shulkerboxtooltip.ShulkerBoxTooltip");
    }
}
