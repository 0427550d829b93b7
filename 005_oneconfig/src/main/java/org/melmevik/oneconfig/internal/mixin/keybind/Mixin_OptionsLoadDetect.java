/*
 * Injects at the head of the options' m_70449379 and hands the shadowed options file to
 * KeybindConflicts.readSavedKeybinds.
 */
package org.melmevik.oneconfig.internal.mixin.keybind;

import java.io.File;

import net.minecraft.unmapped.C_76792751;

import org.melmevik.oneconfig.internal.ui.keybind.KeybindConflicts;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Reads the saved keybinds from the options file before the options load.
 */
@Mixin(C_76792751.class)
public class Mixin_OptionsLoadDetect {

    /**
     * The options' file, passed as the source to read saved keybinds from.
     */
    @Shadow
    private File f_31155238;

    /**
     * At HEAD, this reading happens before any vanilla code in m_70449379 runs.
     */
    @Inject(method = "m_70449379", at = @At("HEAD"))
    private void oneconfig$readSavedKeybinds(CallbackInfo ci) {
        KeybindConflicts.readSavedKeybinds(f_31155238);
    }
}
