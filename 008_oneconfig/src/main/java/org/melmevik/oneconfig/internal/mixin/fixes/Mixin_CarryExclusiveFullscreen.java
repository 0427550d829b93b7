package org.melmevik.oneconfig.internal.mixin.fixes;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import java.io.File;

import net.minecraft.client.Options;
import net.minecraft.nbt.CompoundTag;

import org.melmevik.oneconfig.internal.utils.MacExclusiveFullscreenReset;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps the exclusiveFullscreen option read while loading the settings and writes it back when the
 * settings are processed again, so it is not lost on save.
 */
@Mixin(Options.class)
public class Mixin_CarryExclusiveFullscreen {
    /**
     * Holds the value from the last load. While it is null, nothing is written back.
     */
    @Shadow @Final private File optionsFile;

    /** Before the options are read: the one-time macOS reset of exclusive fullscreen in the options file. */
    @Inject(method = "load", at = @At("HEAD"))
    private void oneconfig$resetMacExclusive(CallbackInfo ci) {
        if (MacExclusiveFullscreenReset.pending(optionsFile)) MacExclusiveFullscreenReset.reset(optionsFile);
    }

    @Unique
    private String oneconfig$exclusiveFullscreen;

    /**
     * Reads from the compound that dataFix returned and hands that same compound on, so
     * loading continues with it as before.
     */
    @ModifyExpressionValue(method = "load", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/Options;dataFix(Lnet/minecraft/nbt/CompoundTag;)Lnet/minecraft/nbt/CompoundTag;"))
    private CompoundTag oneconfig$readExclusive(CompoundTag options) {
        oneconfig$exclusiveFullscreen = options.getStringOr("exclusiveFullscreen", null);
        return options;
    }

    @Inject(method = "processOptions", at = @At("TAIL"))
    private void oneconfig$writeExclusive(Options.FieldAccess access, CallbackInfo ci) {
        // Skipped when nothing was read, so no exclusiveFullscreen entry is added that the loaded
        // options did not have.
        if (oneconfig$exclusiveFullscreen != null) {
            access.process("exclusiveFullscreen", oneconfig$exclusiveFullscreen);
        }
    }
}
