package org.melmevik.oneconfig.internal.mixin.keybind;

import java.util.List;

import net.minecraft.unmapped.C_23708450;
import net.minecraft.unmapped.C_31402669;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Vanilla looks up a key code in its hash and updates only the one mapping
 * found there. These injections pass the click count and pressed state on to
 * every other registered mapping bound to the same key code.
 */
@Mixin(C_23708450.class)
public abstract class Mixin_LegacySharedKeyCodes {

    /**
     * The master list, so the loops below cover every registered mapping.
     */
    @Shadow
    @Final
    private static List<C_23708450> f_86625213;

    @Shadow
    @Final
    private static C_31402669<C_23708450> f_01666888;

    @Shadow
    private int f_57264828;

    @Shadow
    private boolean f_12238520;

    @Shadow
    private int f_40334952;

    /**
     * At TAIL, after vanilla has updated the hashed mapping, which is skipped below so it is not
     * counted twice.
     */
    @Inject(method = "m_48437315", at = @At("TAIL"))
    private static void oneconfig$clickShared(int keyCode, CallbackInfo ci) {
        if (keyCode == 0) return;

        // If the lookup yields null, no mapping is excluded and every mapping with this code is
        // updated.
        final var hashed = (C_23708450) f_01666888.m_27254692(keyCode);
        for (final var mapping : f_86625213) {
            // Casts through Object to reach the shadowed fields on another mapping.
            final var other = (Mixin_LegacySharedKeyCodes) (Object) mapping;
            if (mapping != hashed && other.f_57264828 == keyCode) {
                // Each call adds one click. For example, with three mappings on one code, the two
                // unhashed ones get +1 each.
                other.f_40334952++;
            }
        }
    }

    @Inject(method = "m_57566831", at = @At("TAIL"))
    private static void oneconfig$setShared(int keyCode, boolean pressed, CallbackInfo ci) {
        if (keyCode == 0) return;

        final var hashed = (C_23708450) f_01666888.m_27254692(keyCode);
        for (final var mapping : f_86625213) {
            final var other = (Mixin_LegacySharedKeyCodes) (Object) mapping;
            if (mapping != hashed && other.f_57264828 == keyCode) {
                // Copies the state to every other mapping with the code, so they press and release
                // together.
                other.f_12238520 = pressed;
            }
        }
    }
}
