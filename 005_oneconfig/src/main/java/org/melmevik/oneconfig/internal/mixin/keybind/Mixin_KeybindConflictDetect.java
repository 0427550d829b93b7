/*
 * Replaces the key code equality that the entry's m_79286027 uses to flag a conflict between this
 * entry's mapping and another. The vanilla comparison is kept when no bridge exists or neither
 * mapping is backed. When either mapping is backed, the bridge's menuConflict decides instead.
 */
package org.melmevik.oneconfig.internal.mixin.keybind;

import com.llamalad7.mixinextras.expression.Definition;
import com.llamalad7.mixinextras.expression.Definitions;
import com.llamalad7.mixinextras.expression.Expression;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.unmapped.C_23708450;

import org.melmevik.oneconfig.api.ui.v1.keybind.internal.MinecraftKeybindBridgeImpl;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Lets the bridge decide the screen's key conflict test whenever either
 * mapping is backed by a OneConfig keybind.
 */
@Mixin(targets = "net/minecraft/unmapped/C_36550219$C_66337664")
public class Mixin_KeybindConflictDetect {

    @Final
    @Shadow
    private C_23708450 f_04704659;

    /**
     * The expression matches any mapping's m_31350030 result compared with this entry's. The
     * compared mapping is captured as the local C_23708450 named other.
     */
    @ModifyExpressionValue(method = "m_79286027",
            at = @At("MIXINEXTRAS:EXPRESSION")
    )
    @Definitions({@Definition(id = "getKeyCode", method = "Lnet/minecraft/unmapped/C_23708450;m_31350030()I"),
            @Definition(id = "keyBinding", field = "Lnet/minecraft/unmapped/C_36550219$C_66337664;f_04704659:Lnet/minecraft/unmapped/C_23708450;")
    })
    @Expression("?.getKeyCode() == this.keyBinding.getKeyCode()")
    private boolean oneconfig$conflict(boolean original,
                                       @Local C_23708450 other) {
        final var bridge = MinecraftKeybindBridgeImpl.instance();
        if (bridge == null) return original;
        // Vanilla's result is kept only if both sides are unbacked. A single backed side is enough
        // to defer to the bridge.
        if (bridge.bindFor(this.f_04704659) == null && bridge.bindFor(other) == null) return original;

        // menuConflict receives this entry's mapping first and the scanned mapping second.
        return bridge.menuConflict(this.f_04704659, other);
    }
}
