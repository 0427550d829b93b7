/*
 * Forces shouldDisplayTooltip to return false while this mixin's toggle is off. Two target class
 * names are listed. With @Pseudo and require = 0, whichever one exists and has the method is
 * patched, and a missing one is skipped without error.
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
@Mixin(targets = {"snownee/jade/impl/config/WailaConfig$General", "snownee/jade/impl/config/WailaConfig$ConfigGeneral"}, remap = false)
public class Mixin_Toggle_Jade {
    @Unique
    private static final ModToggle oneconfig$toggle = ModToggles.handle("jade");

    @Inject(method = "shouldDisplayTooltip", at = @At("HEAD"), cancellable = true, require = 0)
    private void oneconfig$force(CallbackInfoReturnable<Boolean> cir) {
        // With the toggle on, cir is left alone and the original decision stands.
        if (!oneconfig$toggle.isEnabled()) {
            cir.setReturnValue(false);
        }
    }
}
