package org.melmevik.oneconfig.internal.mixin.render;

import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.melmevik.oneconfig.api.ui.v1.platform.HudFrameHooks;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Begins the HUD frame with the delta tracker's partial tick at the start of each render. */
@Mixin(class_757.class)
public class Mixin_HudFrameState {
    /**
     * HEAD of method_3192, so the frame begins before the rest of that render runs.
     */
    @Inject(method = "method_3192", at = @At("HEAD"))
    private void oneconfig$beginHudFrame(class_9779 deltaTracker, boolean renderLevel, CallbackInfo ci) {
        // Called on every invocation, whether renderLevel is true or false.
        HudFrameHooks.beginFrame(deltaTracker.method_60637(false));
    }
}
