/*
 * Only the array value read by this GETFIELD inside m_79286027 is replaced. The options' stored
 * field keeps its own contents, so nothing else sees the extra entries.
 */
package org.melmevik.oneconfig.internal.mixin.keybind;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import java.util.Arrays;

import net.minecraft.unmapped.C_23708450;

import org.objectweb.asm.Opcodes;
import org.melmevik.oneconfig.api.ui.v1.keybind.internal.MinecraftKeybindBridgeImpl;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Extends the controls screen's conflict scan to the mappings of OneConfig's
 * binds by appending them to the array the scan iterates.
 */
@Mixin(targets = "net/minecraft/unmapped/C_36550219$C_66337664")
public class Mixin_KeybindConflictScope {

    @ModifyExpressionValue(method = "m_79286027",
            at = @At(value = "FIELD",
                    target = "Lnet/minecraft/unmapped/C_76792751;f_41636781:[Lnet/minecraft/unmapped/C_23708450;",
                    opcode = Opcodes.GETFIELD)
    )
    private C_23708450[] oneconfig$includeOurMappings(C_23708450[] original) {
        final var bridge = MinecraftKeybindBridgeImpl.instance();
        if (bridge == null) return original;
        final var ours = bridge.entries();
        // With no bridge entries the original array is returned and no copy is made.
        if (ours.length == 0) return original;

        // For example, 40 vanilla mappings plus 3 bridge entries give a 43-slot copy, with the
        // bridge entries at indices 40 to 42.
        final var combined = Arrays.copyOf(original, original.length + ours.length);
        System.arraycopy(ours, 0, combined, original.length, ours.length);
        return combined;
    }
}
