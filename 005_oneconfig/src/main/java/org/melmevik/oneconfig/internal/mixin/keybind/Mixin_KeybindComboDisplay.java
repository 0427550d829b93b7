/*
 * Rewrites the key name text that the controls list entry's method m_79286027 gets from
 * C_76792751.m_24794391. It does so only when the bridge links the entry's mapping to a OneConfig
 * bind. A preview string is tried first, then the combo label; otherwise the vanilla text stays.
 */
package org.melmevik.oneconfig.internal.mixin.keybind;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.unmapped.C_23708450;

import org.melmevik.oneconfig.api.ui.v1.keybind.OneConfigKeybind;
import org.melmevik.oneconfig.api.ui.v1.keybind.internal.MinecraftKeybindBridgeImpl;
import org.melmevik.oneconfig.internal.legacy.chat.Component;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(targets = "net/minecraft/unmapped/C_36550219$C_66337664")
public class Mixin_KeybindComboDisplay {
    /**
     * The entry's own mapping, used as the key for every bridge lookup below.
     */
    @Shadow
    private C_23708450 f_04704659;

    /**
     * Shows the preview or combo label instead of the plain key name,
     * but only if the mapping is backed by one of our keybinds.
     */
    @ModifyExpressionValue(
            method = "m_79286027",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/unmapped/C_76792751;m_24794391(I)Ljava/lang/String;"
            )
    )
    private String oneconfig$showCombo(String original) {
        final var bridge = MinecraftKeybindBridgeImpl.instance();
        // Before the bridge singleton exists, the vanilla key name passes through unchanged.
        if (bridge == null) return original;
        final var self = this.f_04704659;
        final var bind = bridge.bindFor(self);
        if (bind == null) return original;

        final var preview = bridge.previewFor(self);
        // An active preview wins over the combo label.
        if (preview != null) return preview.m_42269114();

        final var decorated = MinecraftKeybindBridgeImpl.comboLabel(bind, Component.literal(original));
        // When comboLabel yields null, the plain key name is kept.
        return decorated != null ? decorated.m_42269114() : original;
    }
}
