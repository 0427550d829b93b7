/*
 * While the toggle is off, every static method matched by setup3dLayers* returns false at HEAD,
 * skipping its body. The trailing wildcard matches each overload of that name, whatever its
 * parameters.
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
@Mixin(targets = "dev/tr7zw/skinlayers/SkinUtil", remap = false)
public class Mixin_Toggle_SkinLayers {
    @Unique
    private static final ModToggle oneconfig$toggle = ModToggles.handle("skinlayers3d");

    @Inject(method = "setup3dLayers*", at = @At("HEAD"), cancellable = true, require = 0)
    private static void oneconfig$vanillaLayers(CallbackInfoReturnable<Boolean> cir) {
        // With the toggle on, cir is untouched and the original setup decides the result.
        if (!oneconfig$toggle.isEnabled()) {
            cir.setReturnValue(false);
        }
    }
}
