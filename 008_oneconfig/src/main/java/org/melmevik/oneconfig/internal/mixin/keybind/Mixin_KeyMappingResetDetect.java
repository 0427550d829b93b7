package org.melmevik.oneconfig.internal.mixin.keybind;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.KeyMapping;

import org.melmevik.oneconfig.api.ui.v1.keybind.internal.MinecraftKeybindBridgeImpl;
import org.melmevik.oneconfig.internal.ui.keybind.VanillaKeyMappingProperties;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Signals the OneConfig bridge when a key mapping it knows is set back to its default key from
 * outside the bridge, and keeps the vanilla key mapping property in sync after every key change.
 *
 * <p>If the bridge handles the reset, vanilla's own setter is skipped.</p>
 */
@Mixin(KeyMapping.class)
public class Mixin_KeyMappingResetDetect {
    /**
     * Runs before vanilla's setter. Every early return below leaves the key change entirely to
     * vanilla.
     */
    @Inject(method = "setKey", at = @At("HEAD"), cancellable = true)
    private void oneconfig$restoreFullDefault(InputConstants.Key key, CallbackInfo ci) {
        MinecraftKeybindBridgeImpl bridge = MinecraftKeybindBridgeImpl.instance();
        // Changes made by the bridge itself are ignored, so they are never reported back to it as
        // resets.
        if (bridge == null || bridge.isInternalSetKey()) return;

        KeyMapping self = (KeyMapping) (Object) this;
        if (bridge.bindFor(self) == null) return; // mapping not bound through the bridge
        if (!key.equals(self.getDefaultKey())) return; // only a change to the default key counts as a reset

        // Cancelling at HEAD also skips the RETURN hook below, so the vanilla property is not
        // synced for a reset the bridge handled.
        if (bridge.menuReset(self)) ci.cancel();
    }

    @Inject(method = "setKey", at = @At("RETURN"))
    private void oneconfig$syncVanillaProperty(InputConstants.Key key, CallbackInfo ci) {
        VanillaKeyMappingProperties.onKeyChanged((KeyMapping) (Object) this);
    }
}
