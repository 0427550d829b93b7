/*
 * ANDs the result of the static allows with the toggle's live state, so it can only turn true into
 * false: true with the toggle off becomes false, and false stays false either way.
 */
package org.melmevik.oneconfig.internal.mixin.compat.toggle;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import org.melmevik.oneconfig.api.ui.v1.ModToggles;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

@Pseudo
@Mixin(targets = "com/wwaypoints/client/ServerFeaturePolicy", remap = false)
public class Mixin_Toggle_WWaypoints {
    @ModifyReturnValue(method = "allows", at = @At("RETURN"), require = 0)
    private static boolean oneconfig$disallowWhileOff(boolean original) {
        // read the toggle live on every call
        return original && ModToggles.isEnabled("wwaypoints");
    }
}
