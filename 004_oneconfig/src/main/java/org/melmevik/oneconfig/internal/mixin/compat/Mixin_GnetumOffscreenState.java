package org.melmevik.oneconfig.internal.mixin.compat;

import net.minecraft.client.renderer.state.gui.GuiRenderState;

import org.melmevik.oneconfig.internal.compat.GnetumCompat;
import org.melmevik.oneconfig.internal.compat.GnetumOffscreenState;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Once a {@link GuiRenderState} has been marked offscreen, every element added to it is added with
 * Gnetum suppressed via {@link GnetumCompat#suppress()}, and Gnetum is restored when the add returns.
 */
@Mixin(value = GuiRenderState.class, priority = 900)
public abstract class Mixin_GnetumOffscreenState implements GnetumOffscreenState {

    /**
     * Only ever set to true; nothing in this class clears it, so a state once marked stays
     * offscreen for the rest of its life.
     */
    @Unique
    private boolean oneconfig$offscreen;

    @Override
    public void oneconfig$markOffscreen() {
        this.oneconfig$offscreen = true;
    }

    @Inject(
            method = {"addGuiElement", "addText", "addItem", "addPicturesInPictureState"},
            at = @At("HEAD")
    )
    private void oneconfig$bypassGnetum(CallbackInfo ci) {
        // Must stay paired with the RETURN hook below: both test the same flag, so each suppress
        // is matched by a restore.
        if (this.oneconfig$offscreen) GnetumCompat.suppress();
    }

    @Inject(
            method = {"addGuiElement", "addText", "addItem", "addPicturesInPictureState"},
            at = @At("RETURN")
    )
    private void oneconfig$restoreGnetum(CallbackInfo ci) {
        if (this.oneconfig$offscreen) GnetumCompat.restore();
    }
}
