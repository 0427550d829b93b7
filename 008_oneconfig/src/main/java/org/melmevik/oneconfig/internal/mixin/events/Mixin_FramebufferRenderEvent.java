/*
 * Hooks the game renderer's render method so that OneConfig's event bus hears of each rendered
 * frame, with no frame data passed along.
 */
package org.melmevik.oneconfig.internal.mixin.events;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.GameRenderer;

import org.melmevik.oneconfig.api.event.v1.EventManager;
import org.melmevik.oneconfig.api.event.v1.events.FramebufferRenderEvent;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Posts {@link FramebufferRenderEvent.End} once a frame (world, HUD and screen) has been rendered. */
@Mixin(GameRenderer.class)
public class Mixin_FramebufferRenderEvent {
    /**
     * The handler's parameters copy render's own plus CallbackInfo, which Mixin needs to match the
     * target; TAIL puts the call before render's last return.
     */
    @Inject(method = "render", at = @At("TAIL"))
    private void oneconfig$frameEnd(DeltaTracker deltaTracker, boolean renderLevel, CallbackInfo ci) {
        EventManager.INSTANCE.post(FramebufferRenderEvent.End.INSTANCE);
    }
}
