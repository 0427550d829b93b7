/*
 * Hooks the client's tick method so that OneConfig listeners run once per game tick, after the
 * game's own tick work.
 */
package org.melmevik.oneconfig.internal.mixin.events;

import net.minecraft.client.Minecraft;

import org.melmevik.oneconfig.api.event.v1.EventManager;
import org.melmevik.oneconfig.api.event.v1.events.TickEvent;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Posts {@link TickEvent.End} at the end of each game tick. */
@Mixin(Minecraft.class)
public class Mixin_TickEvent {
    /**
     * TAIL places the call before tick's last return, after everything tick does on that path.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void oneconfig$tickEnd(CallbackInfo ci) {
        EventManager.INSTANCE.post(TickEvent.End.INSTANCE);
    }
}
