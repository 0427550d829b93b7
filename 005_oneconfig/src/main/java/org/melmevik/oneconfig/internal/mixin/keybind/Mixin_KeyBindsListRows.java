package org.melmevik.oneconfig.internal.mixin.keybind;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import java.util.Arrays;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.unmapped.C_36550219;
import net.minecraft.unmapped.C_90932323;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Sizes the list's rows from the options' mapping count instead of the
 * category set's size; {@link #oneconfig$trimRows} then strips the rows
 * that were left empty.
 */
@Mixin(C_36550219.class)
public class Mixin_KeyBindsListRows {

    @Shadow
    @Final
    @Mutable
    private C_90932323.C_14718929[] f_55584428;

    /**
     * Every Set.size() call in the constructor is replaced, not only the first. The row array is
     * sized by mapping count instead, and slots that are never filled stay null.
     */
    @ModifyExpressionValue(
            method = "<init>",
            at = @At(value = "INVOKE", target = "Ljava/util/Set;size()I")
    )
    private int oneconfig$headerBound(int categories) {
        return Minecraft.m_20213497().f_58088711.f_41636781.length;
    }

    /**
     * Drops the null entries left over after construction.
     */
    @Inject(method = "<init>", at = @At("RETURN"))
    private void oneconfig$trimRows(CallbackInfo ci) {
        // Runs at RETURN, once every slot has been written; non-null rows keep their order.
        f_55584428 = Arrays.stream(f_55584428)
                .filter(Objects::nonNull)
                .toArray(C_90932323.C_14718929[]::new);
    }
}
