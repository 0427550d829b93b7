package org.melmevik.oneconfig.internal.mixin.compat.toggle;

import org.melmevik.oneconfig.api.ui.v1.ModToggles;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * <b>SkinLayers</b>: while the {@code skinlayers3d} toggle is disabled,
 * {@code ItemSettings.getHeadLayers()} returns null, so head items get no 3D layer mesh.
 */
@Pseudo
@Mixin(targets = "dev.tr7zw.skinlayers.SkullRendererCache$ItemSettings", remap = false)
public class Mixin_Toggle_SkinLayersHeads {

    /**
     * Shares the skinlayers3d key with the SkinUtil hooks, so disabling that toggle also strips
     * head items; null means no layer mesh.
     */
    @Inject(method = "getHeadLayers", at = @At("HEAD"), cancellable = true, require = 0)
    private void oneconfig$noMesh(CallbackInfoReturnable<Object> cir) {
        if (!ModToggles.isEnabled("skinlayers3d")) cir.setReturnValue(null);
    }
}
