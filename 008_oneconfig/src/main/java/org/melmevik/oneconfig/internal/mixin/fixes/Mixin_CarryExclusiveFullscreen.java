package org.melmevik.oneconfig.internal.mixin.fixes;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.class_2487;
import net.minecraft.class_315;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps the exclusiveFullscreen option read while loading the settings and writes it back when the
 * settings are processed again, so it is not lost on save.
 */
@Mixin(class_315.class)
public class Mixin_CarryExclusiveFullscreen {
    /**
     * Holds the value from the last load. While it is null, nothing is written back.
     */
    @Unique
    private String oneconfig$exclusiveFullscreen;

    /**
     * Reads from the compound that method_1626 returned and hands that same compound on, so
     * loading continues with it as before.
     */
    @ModifyExpressionValue(method = "method_1636", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_315;method_1626(Lnet/minecraft/class_2487;)Lnet/minecraft/class_2487;"))
    private class_2487 oneconfig$readExclusive(class_2487 options) {
        oneconfig$exclusiveFullscreen = options.method_68564("exclusiveFullscreen", null);
        return options;
    }

    @Inject(method = "method_33666", at = @At("TAIL"))
    private void oneconfig$writeExclusive(class_315.class_5823 access, CallbackInfo ci) {
        // Skipped when nothing was read, so no exclusiveFullscreen entry is added that the loaded
        // options did not have.
        if (oneconfig$exclusiveFullscreen != null) {
            access.method_33683("exclusiveFullscreen", oneconfig$exclusiveFullscreen);
        }
    }
}
