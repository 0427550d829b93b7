package org.melmevik.oneconfig.internal.mixin.compat.toggle;

import org.melmevik.oneconfig.api.ui.v1.ModToggles;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * <b>SkinLayers</b>: while the {@code skinlayers3d} toggle is disabled, both
 * {@code setup3dLayers()Z} and {@code setup3dLayers(GameProfile, SkullSettings)Z} return false,
 * so no 3D layers are set up.
 */
@Pseudo
@Mixin(targets = "dev.tr7zw.skinlayers.SkinUtil", remap = false)
public class Mixin_Toggle_SkinLayers {

    /**
     * Full descriptors select each setup3dLayers overload by signature. The skinlayers3d key is
     * shared with the head-item hook, so one toggle disables all of them.
     */
    @Inject(
            method = {
                    "setup3dLayers()Z",
                    "setup3dLayers(Lcom/mojang/authlib/GameProfile;Ldev/tr7zw/skinlayers/accessor/SkullSettings;)Z"
            },
            at = @At("HEAD"), cancellable = true, require = 0
    )
    private static void oneconfig$vanillaLayers(CallbackInfoReturnable<Boolean> cir) {
        if (!ModToggles.isEnabled("skinlayers3d")) cir.setReturnValue(false);
    }
}
