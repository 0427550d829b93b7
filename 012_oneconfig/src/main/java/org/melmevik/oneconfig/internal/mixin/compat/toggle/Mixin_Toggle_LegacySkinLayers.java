/*
 * Makes SkinMeshCache's player and skull lookups return null at their start while the
 * "legacy-skin-layers" toggle is off; with the toggle on, the lookups run normally.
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

// LegacySkinLayers: SkinMeshCache.forPlayer()/forSkull() return no mesh (null) while the
// toggle is disabled.
@Pseudo
@Mixin(targets = "org/melmevik/skinlayers/skin/SkinMeshCache", remap = false)
public class Mixin_Toggle_LegacySkinLayers {
    @Unique
    private static final ModToggle oneconfig$toggle = ModToggles.handle("legacy-skin-layers");

    /**
     * The callback is typed Object so one handler fits both lookups whatever mesh type they
     * return, and null needs no cast.
     */
    @Inject(method = {"forPlayer", "forSkull"}, at = @At("HEAD"), cancellable = true, require = 0)
    private void oneconfig$noMesh(CallbackInfoReturnable<Object> cir) {
        if (!oneconfig$toggle.isEnabled()) cir.setReturnValue(null);
    }
}
