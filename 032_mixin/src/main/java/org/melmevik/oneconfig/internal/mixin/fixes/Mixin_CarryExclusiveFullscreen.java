package org.melmevik.oneconfig.internal.mixin.fixes;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Remembers the {@code exclusiveFullscreen} entry read from the options tag on load
 * and writes it back when the options are saved, so it is not lost.
 */
@Mixin(net.minecraft.class_315.class)
public class Mixin_CarryExclusiveFullscreen {

    /**
     * Holds the value from the most recent load on this options instance; null means the loaded
     * tag had no entry.
     */
    @Unique
    private String oneconfig$exclusiveFullscreen;

    @ModifyExpressionValue(method = "method_1636", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_315;method_1626(Lnet/minecraft/class_2487;)Lnet/minecraft/class_2487;"))
    private net.minecraft.class_2487 oneconfig$readExclusive(net.minecraft.class_2487 options) {
        // This only observes the tag and returns it unchanged. A missing entry clears the field,
        // so a stale value is not written back after a reload.
        oneconfig$exclusiveFullscreen = options.method_10545("exclusiveFullscreen") ? options.method_10558("exclusiveFullscreen") : null;
        return options;
    }

    @Inject(method = "method_33666", at = @At("TAIL"))
    private void oneconfig$writeExclusive(net.minecraft.class_315.class_5823 access, CallbackInfo ci) {
        // Appended at TAIL, after the vanilla entries have been visited; nothing is written when
        // the loaded tag had no entry.
        if (oneconfig$exclusiveFullscreen != null) access.method_33683("exclusiveFullscreen", oneconfig$exclusiveFullscreen);
    }
}
