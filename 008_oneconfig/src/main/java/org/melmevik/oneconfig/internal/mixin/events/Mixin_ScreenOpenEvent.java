/*
 * Lets OneConfig listeners see each call to the client's setScreen and stop it before the game
 * switches screens.
 */
package org.melmevik.oneconfig.internal.mixin.events;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.melmevik.oneconfig.api.event.v1.EventManager;
import org.melmevik.oneconfig.api.event.v1.events.ScreenOpenEvent;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Posts {@link ScreenOpenEvent} before the game opens a screen; a cancelled event keeps the current one. */
@Mixin(Minecraft.class)
public class Mixin_ScreenOpenEvent {
    /**
     * HEAD with cancellable set runs before any of setScreen's own code, so cancelling makes
     * setScreen return at once and nothing changes.
     */
    @Inject(method = "setScreen", at = @At("HEAD"), cancellable = true)
    private void oneconfig$screenOpen(Screen screen, CallbackInfo ci) {
        ScreenOpenEvent event = new ScreenOpenEvent(screen);
        EventManager.INSTANCE.post(event);
        if (event.getCancelled()) ci.cancel();
    }
}
