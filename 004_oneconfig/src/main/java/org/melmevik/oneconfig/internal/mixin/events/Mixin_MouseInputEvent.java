/*
 * Routes Minecraft mouse input to the notification toasts and the event bus before vanilla handles
 * it. A button press or release is first offered to the toasts; if they consume it, the vanilla
 * handler is cancelled, otherwise a MouseInputEvent is posted. Movement is posted only while a
 * screen is open. Scroll over a toast is swallowed, and any other scroll stores its raw deltas in
 * RawScroll.
 */
package org.melmevik.oneconfig.internal.mixin.events;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.minecraft.client.input.MouseButtonInfo;

import org.lwjgl.glfw.GLFW;
import org.melmevik.oneconfig.api.event.v1.EventManager;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MouseHandler.class)
public class Mixin_MouseInputEvent {
    @Inject(method = "onButton", at = @At("HEAD"), cancellable = true)
    private void mouseCallback(long window, MouseButtonInfo buttonInfo, int action, CallbackInfo ci) {
        if (oneconfig$toastConsumes(buttonInfo.button(), action)) {
            ci.cancel();
        } else {
            // The event carries the GLFW button number plus a state from oneconfig$state, so a
            // press posts 1 and a release posts 0.
            EventManager.INSTANCE.post(new org.melmevik.oneconfig.api.event.v1.events.MouseInputEvent(
                    buttonInfo.button(), oneconfig$state(action)));
        }
    }

    @Inject(method = "onMove", at = @At("HEAD"))
    private void mouseMoveCallback(long handle, double x, double y, double xrel, double yrel, CallbackInfo ci) {
        // With no screen open, such as while looking around in game, no move event is posted.
        if (Minecraft.getInstance().gui.screen() != null) {
            org.melmevik.oneconfig.api.event.v1.events.MouseInputEvent.Moved.post((float) x, (float) y);
        }
    }

    @Inject(method = "onScroll", at = @At("HEAD"), cancellable = true)
    private void oneconfig$captureRawScroll(long window, double x, double y, CallbackInfo ci) {
        if (org.melmevik.oneconfig.api.notifications.v1.NotificationsRenderer.isPointerOverToast()) {
            ci.cancel();
            return;
        }
        // Set at HEAD, so both deltas are stored before the rest of onScroll runs.
        org.melmevik.oneconfig.internal.ui.compose.RawScroll.x = x;
        org.melmevik.oneconfig.internal.ui.compose.RawScroll.y = y;
    }

    // Offers presses and releases to the toasts first; other actions are never consumed.
    @Unique
    private static boolean oneconfig$toastConsumes(int button, int action) {
        if (action != GLFW.GLFW_PRESS && action != GLFW.GLFW_RELEASE) return false;
        return org.melmevik.oneconfig.api.notifications.v1.NotificationsRenderer.consumeMouseButton(
                button, action == GLFW.GLFW_PRESS);
    }

    @Unique
    private static int oneconfig$state(int action) {
        if (action == GLFW.GLFW_PRESS) return 1;
        if (action == GLFW.GLFW_RELEASE) return 0;
        // Any other action, such as a key repeat, passes through as its raw GLFW value.
        return action;
    }
}
