/*
 * Hands the File held in field_1897 to KeybindConflicts.readSavedKeybinds at the start of
 * method_1636. Because the hook sits at HEAD, the keybinds saved in that file are read before the
 * rest of the method runs.
 */
package org.melmevik.oneconfig.internal.mixin.keybind;

import java.io.File;

import net.minecraft.class_315;

import org.melmevik.oneconfig.internal.ui.components.settings.KeybindConflicts;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Feeds conflict detection with the keybinds saved in the options file before the options are loaded.
 */
@Mixin(class_315.class)
public class Mixin_OptionsLoadDetect {
    @Shadow @Final private File field_1897;

    @Inject(method = "method_1636", at = @At("HEAD"))
    private void oneconfig$readSavedKeybinds(CallbackInfo ci) {
        KeybindConflicts.readSavedKeybinds(this.field_1897);
    }
}
