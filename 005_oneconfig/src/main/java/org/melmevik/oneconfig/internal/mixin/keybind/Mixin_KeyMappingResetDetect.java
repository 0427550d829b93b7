package org.melmevik.oneconfig.internal.mixin.keybind;

import net.minecraft.unmapped.C_23708450;

import org.melmevik.oneconfig.api.ui.v1.keybind.internal.MinecraftKeybindBridgeImpl;
import org.melmevik.oneconfig.internal.ui.keybind.VanillaKeyMappingProperties;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets the bridge handle a reset to the default key of a mapping backed by a
 * OneConfig keybind, and keeps the vanilla property in sync after every key change.
 */
@Mixin(C_23708450.class)
public class Mixin_KeyMappingResetDetect {

    /**
     * At HEAD, before the key is stored. Cancelling skips vanilla's set and also the RETURN sync
     * below.
     */
    @Inject(method = "m_05281935", at = @At("HEAD"), cancellable = true)
    private void oneconfig$restoreFullDefault(int keyCode, CallbackInfo ci) {
        final var bridge = MinecraftKeybindBridgeImpl.instance();
        // Returns early while the bridge reports an internal key set, so those sets go through
        // unchanged.
        if (bridge == null || bridge.isInternalSetKey()) return;
        final var self = (C_23708450) (Object) this;
        // Mappings not backed by a bind keep vanilla behaviour.
        if (bridge.bindFor(self) == null) return;
        // only a set to the mapping's default key counts as a reset
        if (keyCode != self.m_34830082()) return;

        // When menuReset returns false, vanilla's set still runs.
        if (bridge.menuReset(self)) ci.cancel();
    }

    /**
     * Passes the mapping's new key on to {@link VanillaKeyMappingProperties}.
     */
    @Inject(method = "m_05281935", at = @At("RETURN"))
    private void oneconfig$syncVanillaProperty(int keyCode, CallbackInfo ci) {
        VanillaKeyMappingProperties.onKeyChanged((C_23708450) (Object) this);
    }
}
