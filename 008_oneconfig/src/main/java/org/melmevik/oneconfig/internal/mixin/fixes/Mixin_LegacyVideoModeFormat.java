package org.melmevik.oneconfig.internal.mixin.fixes;

import net.minecraft.class_319;

import org.melmevik.oneconfig.internal.utils.LegacyVideoModeFormat;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Converts the video mode string through LegacyVideoModeFormat before Minecraft parses it. */
@Mixin(class_319.class)
public class Mixin_LegacyVideoModeFormat {
    /**
     * Runs at HEAD and replaces the argument, so the rest of method_1665 only ever sees the
     * converted string.
     */
    @ModifyVariable(method = "method_1665", at = @At("HEAD"), argsOnly = true)
    private static String oneconfig$readLegacyFormat(String mode) {
        return LegacyVideoModeFormat.toLegacy(mode);
    }
}
