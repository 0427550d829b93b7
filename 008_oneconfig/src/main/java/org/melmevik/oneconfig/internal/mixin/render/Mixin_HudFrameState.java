package org.melmevik.oneconfig.internal.mixin.render;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.GameRenderer;

import org.melmevik.oneconfig.api.ui.v1.platform.HudFrameHooks;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Begins the HUD frame with the delta tracker's partial tick at the start of each render. */
@Mixin(GameRenderer.class)
public class Mixin_HudFrameState {
    /**
     * HEAD of render, so the frame begins before the rest of that render runs.
     */
    @Inject(method = "render", at = @At("HEAD"))
    private void oneconfig$beginHudFrame(DeltaTracker deltaTracker, boolean renderLevel, CallbackInfo ci) {
        // Called on every invocation, whether renderLevel is true or false.
        HudFrameHooks.beginFrame(deltaTracker.getGameTimeDeltaPartialTick(false));
    }
}
