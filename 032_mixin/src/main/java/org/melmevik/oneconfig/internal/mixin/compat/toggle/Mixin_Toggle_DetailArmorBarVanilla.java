package org.melmevik.oneconfig.internal.mixin.compat.toggle;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.class_1657;
import net.minecraft.class_329;

import org.melmevik.oneconfig.api.toggle.v1.ModToggle;
import org.melmevik.oneconfig.api.ui.v1.ModToggles;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * While the toggle is off, the armor value used for the armor row is read straight
 * from the player instead of the possibly modified expression value.
 */
@Mixin(class_329.class)
public class Mixin_Toggle_DetailArmorBarVanilla {

    @Unique
    private static final ModToggle oneconfig$toggle = ModToggles.handle("detailabreconst");

    /**
     * require = 0 makes this injection optional: if the call is not found in the target method,
     * nothing is applied and no error is raised.
     */
    @ModifyExpressionValue(method = "method_58478", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1657;method_6096()I"), require = 0)
    private static int oneconfig$realArmor(int original, @Local(argsOnly = true) class_1657 player) {
        // While the toggle is off, the armor is read again from the player argument, so any change
        // made to this call's result elsewhere is ignored.
        return oneconfig$toggle.isEnabled() ? original : player.method_6096();
    }
}
