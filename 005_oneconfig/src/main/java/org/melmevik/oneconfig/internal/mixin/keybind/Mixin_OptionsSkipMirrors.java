/*
 * Filters the mapping array that the options' m_18664673 reads, leaving out each mapping the
 * bridge links to a bind. The options' field itself is not modified; only the read value is
 * replaced.
 */
package org.melmevik.oneconfig.internal.mixin.keybind;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.unmapped.C_23708450;
import net.minecraft.unmapped.C_76792751;

import org.melmevik.oneconfig.api.ui.v1.keybind.internal.MinecraftKeybindBridgeImpl;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Keeps the mappings that mirror our keybinds out of the mappings vanilla
 * writes when saving the options.
 */
@Mixin(C_76792751.class)
public class Mixin_OptionsSkipMirrors {

    @ModifyExpressionValue(
            method = "m_18664673",
            at = @At(
                    value = "FIELD",
                    target = "Lnet/minecraft/unmapped/C_76792751;f_41636781:[Lnet/minecraft/unmapped/C_23708450;"
            )
    )
    private C_23708450[] oneconfig$skipMirrors(C_23708450[] mappings) {
        final var bridge = MinecraftKeybindBridgeImpl.instance();
        // With no bridge or a null array, the value passes through untouched.
        if (bridge == null || mappings == null) return mappings;

        // For example, 50 mappings with 2 backed yield a 48-element array in the original order.
        final List<C_23708450> kept = new ArrayList<>(mappings.length);
        for (final var mapping : mappings) {
            if (bridge.bindFor(mapping) == null) kept.add(mapping);
        }
        // When nothing was dropped, the original array is returned rather than a copy.
        if (kept.size() == mappings.length) return mappings;
        return kept.toArray(new C_23708450[0]);
    }
}
