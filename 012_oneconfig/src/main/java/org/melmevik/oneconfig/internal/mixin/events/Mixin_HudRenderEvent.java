package org.melmevik.oneconfig.internal.mixin.events;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.melmevik.oneconfig.api.hud.v1.HudManager;
import org.melmevik.oneconfig.internal.OneConfig;
import org.melmevik.oneconfig.internal.ui.hud.VanillaHudFootprint;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Submits OneConfig's HUD after vanilla's own HUD rendering.
 */
@Mixin(Gui.class)
public class Mixin_HudRenderEvent {

    // Wraps vanilla's whole HUD pass so what it draws is captured as one group the editor can move.
    @Inject(method = "render", at = @At("HEAD"))
    private void beginVanillaFootprint(GuiGraphicsExtractor context, DeltaTracker tickCounter, CallbackInfo ci) {
        // The group is opened only while the editor is open, so normal play captures nothing.
        if (HudManager.INSTANCE.isEditorOpen()) {
            VanillaHudFootprint.begin();
        }
    }

    @Inject(method = "render", at = @At("TAIL"))
    private void renderHudCallback(GuiGraphicsExtractor context, DeltaTracker tickCounter, CallbackInfo ci) {
        // Full-screen bounds so the group is clamped and interactive across the entire screen, not just where
        // primitives happened to be drawn this frame.
        VanillaHudFootprint.end(HudManager.guiScreenWidth, HudManager.guiScreenHeight);
        // Submitted after the group is closed, so OneConfig's own HUD is not captured as part of
        // vanilla's group.
        OneConfig.submitHud(context);
    }
}
