/*
 * Sends two notifications after method_1640 returns: first to the keybind profiles, then to the
 * vanilla key mapping properties. A RETURN injection does not fire when the method exits by
 * throwing, so a failed run sends neither notification.
 */
package org.melmevik.oneconfig.internal.mixin.keybind;

import net.minecraft.class_315;

import org.melmevik.oneconfig.internal.ui.keybind.MinecraftKeybindProfiles;
import org.melmevik.oneconfig.internal.ui.keybind.VanillaKeyMappingProperties;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Notifies the keybind profiles and the vanilla key mapping properties after the options are saved.
 */
@Mixin(class_315.class)
public class Mixin_OptionsSaveDetect {
    @Inject(method = "method_1640", at = @At("RETURN"))
    private void oneconfig$captureSavedControls(CallbackInfo ci) {
        MinecraftKeybindProfiles.onOptionsSaved();
        VanillaKeyMappingProperties.onOptionsSaved();
    }
}
