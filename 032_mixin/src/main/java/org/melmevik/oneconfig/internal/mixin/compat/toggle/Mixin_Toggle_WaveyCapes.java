/*
 * Cancels the targeted cape render layer at its start while the toggle is off, and draws instead
 * through the layer object supplied by ModGates, passing the same pose, buffers, light, state and
 * angles. @Pseudo with require = 0 lets the mixin apply without error when the target class or
 * method is absent.
 */
package org.melmevik.oneconfig.internal.mixin.compat.toggle;

import net.minecraft.class_10055;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_972;

import org.melmevik.oneconfig.api.toggle.v1.ModToggle;
import org.melmevik.oneconfig.api.ui.v1.ModToggles;
import org.melmevik.oneconfig.internal.compat.toggle.ModGates;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * When the Wavey Capes toggle is off, the custom cape layer is skipped and the
 * vanilla cape layer is rendered in its place.
 */
@Pseudo
@Mixin(targets = "dev/tr7zw/waveycapes/renderlayers/CustomCapeRenderLayer", remap = false)
public class Mixin_Toggle_WaveyCapes {

    @Unique
    private static final ModToggle oneconfig$toggle = ModToggles.handle("waveycapes");

    @Inject(method = {
            "render(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_10055;FF)V",
            "render(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_10055;FF)V"
    }, at = @At("HEAD"), cancellable = true, require = 0)
    private void oneconfig$vanillaCape(class_4587 pose, class_4597 buffers, int light, class_10055 state, float yRot, float xRot, CallbackInfo ci) {
        // While the toggle is on, the original layer runs untouched.
        if (oneconfig$toggle.isEnabled()) return;
        Object vanilla = ModGates.waveyCapesVanillaLayer();
        // A gate result that is null or of another type draws nothing, yet the cancel below still
        // runs, so the custom layer is skipped either way.
        if (vanilla instanceof class_972 cape) cape.method_4177(pose, buffers, light, state, yRot, xRot);
        ci.cancel();
    }
}
