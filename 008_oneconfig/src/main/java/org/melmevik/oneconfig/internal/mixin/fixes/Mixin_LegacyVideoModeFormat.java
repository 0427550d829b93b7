package org.melmevik.oneconfig.internal.mixin.fixes;

import com.mojang.blaze3d.platform.VideoMode;

import org.melmevik.oneconfig.internal.utils.LegacyVideoModeFormat;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Converts the video mode string through LegacyVideoModeFormat before Minecraft parses it. */
@Mixin(VideoMode.class)
public class Mixin_LegacyVideoModeFormat {
    /**
     * Runs at HEAD and replaces the argument, so the rest of read only ever sees the
     * converted string.
     */
    @ModifyVariable(method = "read", at = @At("HEAD"), argsOnly = true)
    private static String oneconfig$readLegacyFormat(String mode) {
        return LegacyVideoModeFormat.toLegacy(mode);
    }
}
