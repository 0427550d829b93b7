package org.melmevik.oneconfig.internal.mixin.compat.toggle;

import org.melmevik.oneconfig.api.ui.v1.ModToggles;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * <b>SkinLayers (melmevik fork)</b>: while the {@code legacy-skin-layers} toggle is disabled,
 * {@code SkinMeshCache} hands out no meshes for players or skulls.
 */
@Pseudo
@Mixin(targets = "org.melmevik.skinlayers.skin.SkinMeshCache", remap = false)
public class Mixin_Toggle_LegacySkinLayers {

    /**
     * One handler covers both lookups; returning null hands callers no mesh, and require = 0 lets
     * a missing fork pass without error.
     */
    @Inject(method = {"forPlayer", "forSkull"}, at = @At("HEAD"), cancellable = true, require = 0)
    private void oneconfig$noMesh(CallbackInfoReturnable<Object> cir) {
        if (!ModToggles.isEnabled("legacy-skin-layers")) cir.setReturnValue(null);
    }
}
