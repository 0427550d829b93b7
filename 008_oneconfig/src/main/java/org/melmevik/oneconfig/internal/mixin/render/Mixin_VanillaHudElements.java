/*
 * Hooks the target HUD class so each vanilla element can be hidden or moved through
 * VanillaHudHooks. Crosshair and attack indicator are handled per blit inside method_1736. Wrapped
 * conditions decide whether each blit runs, ModifyArgs handlers rewrite the indicator positions,
 * and flags set during the pass let the RETURN handler report elements whose blits were never
 * reached. The other elements are cancelled at a fixed point in their own draw method when
 * intercept returns true. Shadowed fields guard the action bar, title and held item name so that
 * interception is skipped while they have nothing to show.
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

/**
 * Intercepts the vanilla HUD draw paths so OneConfig's vanilla wrappers can suppress or move one
 * element at a time. Each injection reduces to a {@link VanillaHudHooks} call.
 */
@Mixin(class_329.class)
public abstract class Mixin_VanillaHudElements {
    /**
     * These shadowed fields are read only by the guards below: field_2018 and field_2041 for the
     * action bar, field_2016 and field_2023 for the title, and field_2040 and field_2031 for the
     * held item name.
     */
    @Shadow private class_2561 field_2018;
    @Shadow private int field_2041;
    @Shadow private class_2561 field_2016;
    @Shadow private int field_2023;
    @Shadow private int field_2040;
    @Shadow private class_1799 field_2031;

    @Unique private static final String CROSSHAIR = "renderCrosshair";
    @Unique private static final String BLIT_SPRITE = "Lnet/minecraft/client/gui/GuiGraphics;blitSprite(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/ResourceLocation;IIII)V";
    @Unique private static final String BLIT_SPRITE_REGION = "Lnet/minecraft/client/gui/GuiGraphics;blitSprite(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/ResourceLocation;IIIIIIII)V";

    /** Argument index of the blit's screen-space X position. */
    @Unique private static final int BLIT_X = 2;
    /** Argument index of the blit's screen-space Y position. */
    @Unique private static final int BLIT_Y = 3;

    /**
     * The reached flags are per-pass: they are set when the wrapped blit is hit and cleared at the
     * RETURN of method_1736, so each call starts from false.
     */
    @Unique private boolean oneconfig$crosshairReached;
    @Unique private boolean oneconfig$attackIndicatorReached;
    /**
     * Stores the latest attack-indicator decision so that the progress blit follows it without
     * calling intercept a second time.
     */
    @Unique private boolean oneconfig$attackIndicatorVanilla;

    /**
     * The status-effect hook targets the first Ordering.natural() call in method_1765, which comes
     * just before the effects are sorted.
     */
    @Unique private static final String EFFECTS_DRAW_START = "Lcom/google/common/collect/Ordering;natural()Lcom/google/common/collect/Ordering;";
    @Unique private static final String DISPLAY_SCOREBOARD_SIDEBAR = "Lnet/minecraft/client/gui/Gui;displayScoreboardSidebar(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/world/scores/Objective;)V";

    // Crosshair and attack indicator: the first sprite blit is the crosshair, the next two are the
    // attack indicator, and the region blit is the attack indicator's progress.
    @WrapWithCondition(method = "method_1736", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_52706(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIII)V", ordinal = 0))
    private boolean oneconfig$crosshair(class_332 graphics, RenderPipeline pipeline, class_2960 sprite, int x, int y, int width, int height) {
        // The flag is set before intercept, so once this blit is reached the RETURN handler does
        // not report the crosshair as hidden, whether vanilla draws it or not.
        oneconfig$crosshairReached = true;
        // intercept returning true means OneConfig takes over the element, so this returns false
        // and the vanilla blit is skipped.
        return !VanillaHudHooks.intercept(VanillaHudElement.CROSSHAIR, graphics);
    }

    @WrapWithCondition(method = "method_1736", at = {
            @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_52706(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIII)V", ordinal = 1),
            @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_52706(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIII)V", ordinal = 2)
    })
    private boolean oneconfig$attackIndicator(class_332 graphics, RenderPipeline pipeline, class_2960 sprite, int x, int y, int width, int height) {
        oneconfig$attackIndicatorReached = true;
        // Both indicator blits (ordinals 1 and 2) call intercept, and each result overwrites this
        // field.
        oneconfig$attackIndicatorVanilla = !VanillaHudHooks.intercept(VanillaHudElement.ATTACK_INDICATOR, graphics);
        return oneconfig$attackIndicatorVanilla;
    }

    @WrapWithCondition(method = "method_1736", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_70846(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIIIIIII)V"))
    private boolean oneconfig$attackIndicatorProgress(class_332 graphics, RenderPipeline pipeline, class_2960 sprite, int spriteWidth, int spriteHeight, int u, int v, int x, int y, int width, int height) {
        // The region blit calls no intercept of its own; it is drawn only while the last indicator
        // blit was left to vanilla.
        return oneconfig$attackIndicatorVanilla;
    }

    // @ModifyArgs takes one @At, so each of the two indicator calls has its own handler.
    @ModifyArgs(method = "method_1736", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_52706(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIII)V", ordinal = 1))
    private void oneconfig$moveAttackIndicator(Args args) {
        // BLIT_X and BLIT_Y (2 and 3) select x and y in the six-argument blit, which come right
        // after the pipeline and the sprite.
        oneconfig$move(args, BLIT_X, BLIT_Y);
    }

    @ModifyArgs(method = "method_1736", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_52706(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIII)V", ordinal = 2))
    private void oneconfig$moveAttackIndicatorSecond(Args args) {
        oneconfig$move(args, BLIT_X, BLIT_Y);
    }

    @ModifyArgs(method = "method_1736", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_70846(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIIIIIII)V"))
    private void oneconfig$moveAttackIndicatorProgress(Args args) {
        // In the ten-argument region blit, indices 6 and 7 are the screen x and y, which follow
        // the pipeline, sprite, sprite width and height, and the u and v offsets.
        oneconfig$move(args, 6, 7);
    }

    @Unique
    private static void oneconfig$move(Args args, int xIndex, int yIndex) {
        // Both original values are read before either is set, so moveY receives the unmoved x. For
        // example, for (100, 50) both moveX and moveY are computed from (100, 50).
        int x = (Integer) args.get(xIndex);
        int y = (Integer) args.get(yIndex);
        args.set(xIndex, VanillaHudHooks.moveX(x, y));
        args.set(yIndex, VanillaHudHooks.moveY(x, y));
    }

    @Inject(method = "method_1736", at = @At("RETURN"))
    private void oneconfig$crosshairHidden(class_332 graphics, class_9779 deltaTracker, CallbackInfo ci) {
        // An element whose blit was never reached in this pass is still reported through
        // interceptHidden, so the hooks hear about it even when vanilla drew nothing.
        if (!oneconfig$crosshairReached) VanillaHudHooks.interceptHidden(VanillaHudElement.CROSSHAIR, graphics);
        if (!oneconfig$attackIndicatorReached) VanillaHudHooks.interceptHidden(VanillaHudElement.ATTACK_INDICATOR, graphics);
        // The flags are cleared only after both checks, so the next pass of method_1736 starts
        // with both elements unreached.
        oneconfig$crosshairReached = false;
        oneconfig$attackIndicatorReached = false;
    }

    // Status effects: intercepted just before the effects are sorted for drawing.
    @Inject(method = "method_1765", at = @At(value = "INVOKE", target = EFFECTS_DRAW_START, ordinal = 0), cancellable = true)
    private void oneconfig$statusEffects(class_332 graphics, class_9779 deltaTracker, CallbackInfo ci) {
        // Cancelling here returns from method_1765 before the effects are sorted and drawn.
        if (VanillaHudHooks.intercept(VanillaHudElement.STATUS_EFFECTS, graphics)) ci.cancel();
    }

    // Scoreboard: intercepted just before the sidebar is drawn.
    @Inject(method = "method_55803", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_329;method_1757(Lnet/minecraft/class_332;Lnet/minecraft/class_266;)V"), cancellable = true)
    private void oneconfig$scoreboard(class_332 graphics, class_9779 deltaTracker, CallbackInfo ci) {
        // Cancelling just before the method_1757 call skips that call and everything after it in
        // method_55803.
        if (VanillaHudHooks.intercept(VanillaHudElement.SCOREBOARD, graphics)) ci.cancel();
    }

    // Action-bar overlay message.
    @Inject(method = "method_55800", at = @At("HEAD"), cancellable = true)
    private void oneconfig$actionBar(class_332 graphics, class_9779 deltaTracker, CallbackInfo ci) {
        // When field_2018 is null or field_2041 is zero or below, the hook returns without calling
        // intercept, and vanilla runs as usual.
        if (this.field_2018 == null || this.field_2041 <= 0) return;
        if (VanillaHudHooks.intercept(VanillaHudElement.ACTION_BAR, graphics)) ci.cancel();
    }

    // Title (and subtitle, rendered by the same method).
    @Inject(method = "method_55801", at = @At("HEAD"), cancellable = true)
    private void oneconfig$title(class_332 graphics, class_9779 deltaTracker, CallbackInfo ci) {
        // When field_2016 is null or field_2023 is zero or below, interception is skipped and
        // vanilla runs as usual.
        if (this.field_2016 == null || this.field_2023 <= 0) return;
        if (VanillaHudHooks.intercept(VanillaHudElement.TITLE, graphics)) ci.cancel();
    }

    // Held item name tooltip.
    @Inject(method = "method_1749", at = @At("HEAD"), cancellable = true)
    private void oneconfig$heldItemName(class_332 graphics, CallbackInfo ci) {
        // Because of short-circuit order, method_7960 on field_2031 is called only while
        // field_2040 is positive; either condition skips interception.
        if (this.field_2040 <= 0 || this.field_2031.method_7960()) return;
        if (VanillaHudHooks.intercept(VanillaHudElement.HELD_ITEM_NAME, graphics)) ci.cancel();
    }

    // Vignette.
    @Inject(method = "method_1735", at = @At("HEAD"), cancellable = true)
    private void oneconfig$vignette(class_332 graphics, class_1297 entity, CallbackInfo ci) {
        // The vignette has no guard, so intercept is attempted on every call of method_1735.
        if (VanillaHudHooks.intercept(VanillaHudElement.VIGNETTE, graphics)) ci.cancel();
    }
}
