/*
 * Lets VanillaHudHooks take over, hide or move vanilla HUD elements by hooking their draw points
 * in class_329. At each point the hooks are asked through intercept; a true result skips or
 * cancels the vanilla drawing. Crosshair and attack indicator sprite draws in method_1736 are
 * wrapped with per-call flags. At the method's return, an element whose draw was never reached is
 * reported through interceptHidden, and the flags are cleared. Attack indicator coordinates are
 * rewritten through moveX and moveY. The action bar, title and held item name hooks only consult
 * intercept when the shadowed fields show there is something to draw.
 */
package org.melmevik.oneconfig.internal.mixin.render;

import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.melmevik.oneconfig.api.ui.v1.platform.VanillaHudElement;
import org.melmevik.oneconfig.api.ui.v1.platform.VanillaHudHooks;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

@Mixin(class_329.class)
public abstract class Mixin_VanillaHudElements {
    /**
     * Shadowed fields read by the HEAD injections below. field_2018 and field_2041 guard the
     * action bar, field_2016 and field_2023 the title, and field_2040 and field_2031 the held item
     * name.
     */
    @Shadow
    private class_2561 field_2018;
    @Shadow
    private int field_2041;
    @Shadow
    private class_2561 field_2016;
    @Shadow
    private int field_2023;
    @Shadow
    private int field_2040;
    @Shadow
    private class_1799 field_2031;

    @Unique private static final String CROSSHAIR = "renderCrosshair";
    @Unique private static final String BLIT_SPRITE = "Lnet/minecraft/client/gui/GuiGraphics;blitSprite(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIII)V";
    @Unique private static final String BLIT_SPRITE_REGION = "Lnet/minecraft/client/gui/GuiGraphics;blitSprite(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIIIIIII)V";
    /** Index of the screen X argument of the shorter {@code blitSprite} overload. */
    @Unique private static final int BLIT_X = 2;
    /** Index of the screen Y argument of the shorter {@code blitSprite} overload. */
    @Unique private static final int BLIT_Y = 3;

    // Whether the crosshair render reached the draw call of each element; if not, the element was
    // hidden this frame and is reported as such on return.
    @Unique private boolean oneconfig$crosshairReached;
    @Unique private boolean oneconfig$attackIndicatorReached;
    // Whether vanilla draws the attack indicator base sprite, so the progress overlay is only drawn
    // together with it.
    @Unique private boolean oneconfig$attackIndicatorVanilla;

    /**
     * Wraps the first (ordinal 0) short-overload sprite draw in method_1736. The reached flag is
     * set before intercept, so a crosshair taken over by a hook is not also reported as hidden at
     * return.
     */
    @WrapWithCondition(
        method = "method_1736",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_52706(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIII)V",
                 ordinal = 0)
    )
    private boolean oneconfig$crosshair(class_332 graphics, RenderPipeline pipeline, class_2960 sprite, int x, int y, int width, int height) {
        oneconfig$crosshairReached = true;
        return !VanillaHudHooks.intercept(VanillaHudElement.CROSSHAIR, graphics);
    }

    /**
     * Runs for ordinals 1 and 2 of the same overload. Each call overwrites the vanilla flag, so
     * the later one reached in a frame decides whether the progress draw below happens.
     */
    @WrapWithCondition(
        method = "method_1736",
        at = {
            @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_52706(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIII)V", ordinal = 1),
            @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_52706(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIII)V", ordinal = 2)
        }
    )
    private boolean oneconfig$attackIndicator(class_332 graphics, RenderPipeline pipeline, class_2960 sprite, int x, int y, int width, int height) {
        oneconfig$attackIndicatorReached = true;
        oneconfig$attackIndicatorVanilla = !VanillaHudHooks.intercept(VanillaHudElement.ATTACK_INDICATOR, graphics);
        return oneconfig$attackIndicatorVanilla;
    }

    /**
     * Returns the flag left by the base sprite hook, so the progress overlay is dropped whenever a
     * hook took over the base. The flag is not cleared at return, so if no base draw ran this
     * frame it keeps the last value set.
     */
    @WrapWithCondition(
        method = "method_1736",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_70846(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIIIIIII)V")
    )
    private boolean oneconfig$attackIndicatorProgress(class_332 graphics, RenderPipeline pipeline, class_2960 sprite,
                                                       int spriteWidth, int spriteHeight, int u, int v, int x, int y, int width, int height) {
        return oneconfig$attackIndicatorVanilla;
    }

    /**
     * Moves the base attack indicator sprite by rewriting its x and y arguments at indices 2 and
     * 3, which come after the pipeline and sprite arguments.
     */
    @ModifyArgs(
        method = "method_1736",
        at = {
            @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_52706(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIII)V", ordinal = 1),
            @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_52706(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIII)V", ordinal = 2)
        }
    )
    private void oneconfig$moveAttackIndicator(Args args) {
        oneconfig$move(args, BLIT_X, BLIT_Y);
    }

    @ModifyArgs(
        method = "method_1736",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_70846(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIIIIIII)V")
    )
    private void oneconfig$moveAttackIndicatorProgress(Args args) {
        // In the longer overload, x and y are arguments 6 and 7. The order is pipeline 0, sprite
        // 1, spriteWidth 2, spriteHeight 3, u 4, v 5, x 6, y 7.
        oneconfig$move(args, 6, 7);
    }

    @Unique
    private static void oneconfig$move(Args args, int xIndex, int yIndex) {
        // Both originals are read before either is written, so moveY receives the original x
        // rather than the moved one. For example, with x=100 and y=50, both moveX(100, 50) and
        // moveY(100, 50) are evaluated from the unmoved pair.
        int x = args.get(xIndex);
        int y = args.get(yIndex);
        args.set(xIndex, VanillaHudHooks.moveX(x, y));
        args.set(yIndex, VanillaHudHooks.moveY(x, y));
    }

    /**
     * Runs at every return of method_1736. Clearing both flags at the end makes each frame start
     * as not reached.
     */
    @Inject(method = "method_1736", at = @At("RETURN"))
    private void oneconfig$crosshairHidden(class_332 graphics, class_9779 deltaTracker, CallbackInfo ci) {
        if (!oneconfig$crosshairReached) {
            VanillaHudHooks.interceptHidden(VanillaHudElement.CROSSHAIR, graphics);
        }
        if (!oneconfig$attackIndicatorReached) {
            VanillaHudHooks.interceptHidden(VanillaHudElement.ATTACK_INDICATOR, graphics);
        }
        oneconfig$crosshairReached = false;
        oneconfig$attackIndicatorReached = false;
    }

    @Unique private static final String EFFECTS_DRAW_START = "Lcom/google/common/collect/Ordering;natural()Lcom/google/common/collect/Ordering;";
    /**
     * Injects just before the first Ordering.natural() call in method_1765. Cancelling returns
     * from method_1765 at that point, so the rest of its drawing is skipped.
     */
    @Inject(
        method = "method_1765",
        at = @At(value = "INVOKE", target = EFFECTS_DRAW_START, ordinal = 0),
        cancellable = true
    )
    private void oneconfig$statusEffects(class_332 graphics, class_9779 deltaTracker, CallbackInfo ci) {
        if (VanillaHudHooks.intercept(VanillaHudElement.STATUS_EFFECTS, graphics)) ci.cancel();
    }

    @Unique private static final String DISPLAY_SCOREBOARD_SIDEBAR = "Lnet/minecraft/client/gui/Gui;displayScoreboardSidebar(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/world/scores/Objective;)V";
    /**
     * Injects before the method_1757 call. Cancelling ends method_55803 there, rather than only
     * skipping that one call.
     */
    @Inject(
        method = "method_55803",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_329;method_1757(Lnet/minecraft/class_332;Lnet/minecraft/class_266;)V"),
        cancellable = true
    )
    private void oneconfig$scoreboard(class_332 graphics, class_9779 deltaTracker, CallbackInfo ci) {
        if (VanillaHudHooks.intercept(VanillaHudElement.SCOREBOARD, graphics)) ci.cancel();
    }

    @Inject(method = "method_55800", at = @At("HEAD"), cancellable = true)
    private void oneconfig$actionBar(class_332 graphics, class_9779 deltaTracker, CallbackInfo ci) {
        // With no message or a timer of zero or less, nothing would be drawn, so intercept is not
        // asked and vanilla proceeds as usual.
        if (field_2018 == null || field_2041 <= 0) return;
        if (VanillaHudHooks.intercept(VanillaHudElement.ACTION_BAR, graphics)) ci.cancel();
    }

    @Inject(method = "method_55801", at = @At("HEAD"), cancellable = true)
    private void oneconfig$title(class_332 graphics, class_9779 deltaTracker, CallbackInfo ci) {
        // Same guard as the action bar, using the title text and its timer.
        if (field_2016 == null || field_2023 <= 0) return;
        if (VanillaHudHooks.intercept(VanillaHudElement.TITLE, graphics)) ci.cancel();
    }

    @Inject(method = "method_1749", at = @At("HEAD"), cancellable = true)
    private void oneconfig$heldItemName(class_332 graphics, CallbackInfo ci) {
        // Intercept is only asked while the timer is positive and the held stack is not empty
        // (method_7960).
        if (field_2040 <= 0 || field_2031.method_7960()) return;
        if (VanillaHudHooks.intercept(VanillaHudElement.HELD_ITEM_NAME, graphics)) ci.cancel();
    }

    @Inject(method = "method_1735", at = @At("HEAD"), cancellable = true)
    private void oneconfig$vignette(class_332 graphics, class_1297 cameraEntity, CallbackInfo ci) {
        // Has no guard, so intercept is asked every time method_1735 runs.
        if (VanillaHudHooks.intercept(VanillaHudElement.VIGNETTE, graphics)) ci.cancel();
    }
}
