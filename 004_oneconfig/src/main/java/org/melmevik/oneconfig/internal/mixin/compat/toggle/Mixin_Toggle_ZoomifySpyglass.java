package org.melmevik.oneconfig.internal.mixin.compat.toggle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;

import org.melmevik.oneconfig.api.ui.v1.ModToggles;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * <b>Zoomify</b>: while the {@code zoomify} toggle is disabled, a player scoping through a
 * spyglass in first person gets a field-of-view modifier of {@code 0.1F}. When Zoomify is
 * enabled this defers to it.
 */
@Mixin(AbstractClientPlayer.class)
public class Mixin_Toggle_ZoomifySpyglass {

    @Inject(method = "getFieldOfViewModifier", at = @At("HEAD"), cancellable = true, require = 0)
    private void oneconfig$vanillaSpyglassZoom(CallbackInfoReturnable<Float> cir) {
        if (ModToggles.isEnabled("zoomify")) return;
        // The cast through Object is needed because this mixin class does not extend
        // AbstractClientPlayer; at runtime this is the player.
        if (Minecraft.getInstance().options.getCameraType().isFirstPerson()
                && ((AbstractClientPlayer) (Object) this).isScoping()) {
            // Only a first-person scope is overridden; other views and states fall through to the
            // normal computation.
            cir.setReturnValue(0.1F);
        }
    }
}
