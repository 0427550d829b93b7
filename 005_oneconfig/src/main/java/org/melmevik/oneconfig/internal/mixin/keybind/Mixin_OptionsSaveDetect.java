/*
 * After the options' m_18664673 returns, calls MinecraftKeybindProfiles first and then
 * VanillaKeyMappingProperties.
 */
package org.melmevik.oneconfig.internal.mixin.keybind;

import net.minecraft.unmapped.C_76792751;

import org.melmevik.oneconfig.internal.ui.keybind.MinecraftKeybindProfiles;
import org.melmevik.oneconfig.internal.ui.keybind.VanillaKeyMappingProperties;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Notifies the keybind profiles and the vanilla key properties once the
 * options have been saved.
 */
@Mixin(C_76792751.class)
public class Mixin_OptionsSaveDetect {

    /**
     * A RETURN injection runs only when m_18664673 completes normally. If the method throws,
     * neither hook is called.
     */
    @Inject(method = "m_18664673", at = @At("RETURN"))
    private void oneconfig$captureSavedControls(CallbackInfo ci) {
        MinecraftKeybindProfiles.onOptionsSaved();
        VanillaKeyMappingProperties.onOptionsSaved();
    }
}
