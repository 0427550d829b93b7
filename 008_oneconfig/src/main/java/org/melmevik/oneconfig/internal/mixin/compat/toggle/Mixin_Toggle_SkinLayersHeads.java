/*
 * Makes getHeadLayers on the targeted settings class return null while the toggle is off. The key
 * is the same as the SkinUtil hook's, so one toggle covers both.
 */
package org.melmevik.oneconfig.internal.mixin.compat.toggle;

import org.melmevik.oneconfig.api.toggle.v1.ModToggle;
import org.melmevik.oneconfig.api.ui.v1.ModToggles;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "dev/tr7zw/skinlayers/SkullRendererCache$ItemSettings", remap = false)
public class Mixin_Toggle_SkinLayersHeads {
    @Unique
    private static final ModToggle oneconfig$toggle = ModToggles.handle("skinlayers3d");

    @Inject(method = "getHeadLayers", at = @At("HEAD"), cancellable = true, require = 0)
    private void oneconfig$noMesh(CallbackInfoReturnable<Object> cir) {
        if (!oneconfig$toggle.isEnabled()) {
            // The null is returned directly, and the original method body does not run.
            cir.setReturnValue(null);
        }
    }
}
