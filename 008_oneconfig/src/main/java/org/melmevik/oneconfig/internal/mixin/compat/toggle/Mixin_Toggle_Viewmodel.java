/*
 * Puts the targeted setting type's isTrue check behind this mixin's toggle, returning false at
 * HEAD whenever the toggle is off.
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
@Mixin(targets = "net/cyberflame/viewmodel/settings/SettingType", remap = false)
public class Mixin_Toggle_Viewmodel {
    /**
     * Resolved once; the handle's state is queried on each isTrue call.
     */
    @Unique
    private static final ModToggle oneconfig$toggle = ModToggles.handle("viewmodel");

    // Turning the toggle off reads false for every SettingType, regardless of
    // the saved value.
    @Inject(method = "isTrue", at = @At("HEAD"), cancellable = true, require = 0)
    private void oneconfig$force(CallbackInfoReturnable<Boolean> cir) {
        // With the toggle on, isTrue falls through to the stored setting.
        if (!oneconfig$toggle.isEnabled()) {
            cir.setReturnValue(false);
        }
    }
}
