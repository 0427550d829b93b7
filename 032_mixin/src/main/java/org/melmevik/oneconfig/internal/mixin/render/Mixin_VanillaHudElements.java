/*
 * Routes each vanilla HUD element through VanillaHudHooks.intercept, which returns true when
 * vanilla should not draw it. Crosshair call sites are wrapped in conditions, overlays are
 * cancelled at their start, and other sections are cancelled at a chosen call. The crosshair pass
 * keeps per-frame flags that the RETURN injection reads to report unreached elements through
 * interceptHidden before clearing them. The attack indicator's coordinates are rewritten through
 * moveX and moveY, and its progress fill follows the decision made for the indicator.
 */
package org.melmevik.oneconfig.internal.mixin.render;

import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;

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
 * Lets {@link VanillaHudHooks} decide whether each vanilla HUD element is drawn,
 * and moves the attack indicator.
 */
@Mixin(net.minecraft.class_329.class)
public abstract class Mixin_VanillaHudElements {

    @Shadow
    private net.minecraft.class_2561 field_2018;
    @Shadow
    private int field_2041;

    @Shadow
    private net.minecraft.class_2561 field_2016;
    @Shadow
    private int field_2023;
    @Shadow
    private int field_2040;
    @Shadow
    private net.minecraft.class_1799 field_2031;

    @Unique
    private static final String CROSSHAIR = "renderCrosshair";
    @Unique
    private static final String BLIT_SPRITE = "Lnet/minecraft/client/gui/GuiGraphics;blitSprite(Ljava/util/function/Function;Lnet/minecraft/resources/ResourceLocation;IIII)V";
    @Unique
    private static final String BLIT_SPRITE_REGION = "Lnet/minecraft/client/gui/GuiGraphics;blitSprite(Ljava/util/function/Function;Lnet/minecraft/resources/ResourceLocation;IIIIIIII)V";
    // indices of x and y among the arguments of the plain blitSprite call
    @Unique
    private static final int BLIT_X = 2;
    @Unique
    private static final int BLIT_Y = 3;

    /** Set when the crosshair's draw call was reached this frame. */
    @Unique
    private boolean oneconfig$crosshairReached;
    /**
     * Set when either attack indicator sprite call was reached this frame; like the crosshair
     * flag, it is cleared when the method returns.
     */
    @Unique
    private boolean oneconfig$attackIndicatorReached;
    /** Whether vanilla draws the attack indicator, reused for its progress fill. */
    @Unique
    private boolean oneconfig$attackIndicatorVanilla;

    @Unique
    private static final String EFFECTS_DRAW_START = "Lcom/google/common/collect/Ordering;natural()Lcom/google/common/collect/Ordering;";
    @Unique
    private static final String DISPLAY_SCOREBOARD_SIDEBAR = "Lnet/minecraft/client/gui/Gui;displayScoreboardSidebar(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/world/scores/Objective;)V";

    @WrapWithCondition(method = "method_1736", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_52706(Ljava/util/function/Function;Lnet/minecraft/class_2960;IIII)V", ordinal = 0))
    private boolean oneconfig$crosshair(net.minecraft.class_332 graphics, java.util.function.Function<?, ?> renderType, net.minecraft.class_2960 sprite, int x, int y, int width, int height) {
        // Marked before the hooks are asked, so the element counts as reached even when the hooks
        // take over its drawing, and interceptHidden is not sent for it.
        oneconfig$crosshairReached = true;
        return !VanillaHudHooks.intercept(VanillaHudElement.CROSSHAIR, graphics);
    }

    @WrapWithCondition(method = "method_1736", at = {
            @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_52706(Ljava/util/function/Function;Lnet/minecraft/class_2960;IIII)V", ordinal = 1),
            @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_52706(Ljava/util/function/Function;Lnet/minecraft/class_2960;IIII)V", ordinal = 2)
    })
    private boolean oneconfig$attackIndicator(net.minecraft.class_332 graphics, java.util.function.Function<?, ?> renderType, net.minecraft.class_2960 sprite, int x, int y, int width, int height) {
        // Both sprite calls, ordinals 1 and 2, pass through here, so the stored decision is that
        // of the last one reached before the progress fill.
        oneconfig$attackIndicatorReached = true;
        // remembered so the progress fill follows the same decision
        oneconfig$attackIndicatorVanilla = !VanillaHudHooks.intercept(VanillaHudElement.ATTACK_INDICATOR, graphics);
        return oneconfig$attackIndicatorVanilla;
    }

    /**
     * The attack indicator's progress fill is drawn only when the indicator itself is.
     */
    @WrapWithCondition(method = "method_1736", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_52708(Ljava/util/function/Function;Lnet/minecraft/class_2960;IIIIIIII)V"))
    private boolean oneconfig$attackIndicatorProgress(net.minecraft.class_332 graphics, java.util.function.Function<?, ?> renderType, net.minecraft.class_2960 background, int textureWidth, int textureHeight, int u, int v, int x, int y, int width, int height) {
        // The field is not cleared at return, so it holds the most recent decision made for the
        // indicator.
        return oneconfig$attackIndicatorVanilla;
    }

    @ModifyArgs(method = "method_1736", at = {
            @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_52706(Ljava/util/function/Function;Lnet/minecraft/class_2960;IIII)V", ordinal = 1),
            @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_52706(Ljava/util/function/Function;Lnet/minecraft/class_2960;IIII)V", ordinal = 2)
    })
    private void oneconfig$moveAttackIndicator(Args args) {
        // Indices 2 and 3 are x and y because argument 0 is the render type function and argument
        // 1 is the sprite.
        oneconfig$move(args, BLIT_X, BLIT_Y);
    }

    @ModifyArgs(method = "method_1736", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_52708(Ljava/util/function/Function;Lnet/minecraft/class_2960;IIIIIIII)V"))
    private void oneconfig$moveAttackIndicatorProgress(Args args) {
        // In the region call, arguments 2 to 5 are texture width, texture height, u and v, so 2 +
        // 4 = 6 and 3 + 4 = 7 pick the destination x and y.
        oneconfig$move(args, BLIT_X + 4, BLIT_Y + 4);
    }

    @Unique
    private static void oneconfig$move(Args args, int xIndex, int yIndex) {
        // Both hooks receive the original pair, so each moved coordinate may depend on both x and
        // y.
        int x = args.get(xIndex);
        int y = args.get(yIndex);
        args.set(xIndex, VanillaHudHooks.moveX(x, y));
        args.set(yIndex, VanillaHudHooks.moveY(x, y));
    }

    /**
     * Reports the crosshair and attack indicator as hidden when vanilla did not reach
     * their draw calls this frame, then resets the flags.
     */
    @Inject(method = "method_1736", at = @At("RETURN"))
    private void oneconfig$crosshairHidden(net.minecraft.class_332 graphics, net.minecraft.class_9779 deltaTracker, CallbackInfo ci) {
        if (!oneconfig$crosshairReached) VanillaHudHooks.interceptHidden(VanillaHudElement.CROSSHAIR, graphics);
        if (!oneconfig$attackIndicatorReached) VanillaHudHooks.interceptHidden(VanillaHudElement.ATTACK_INDICATOR, graphics);
        // Clearing here makes each frame start unreached; RETURN injects at every return of the
        // method, so early exits report too.
        oneconfig$crosshairReached = oneconfig$attackIndicatorReached = false;
    }

    @Inject(method = "method_1765", at = @At(value = "INVOKE", target = EFFECTS_DRAW_START, ordinal = 0), cancellable = true)
    private void oneconfig$statusEffects(net.minecraft.class_332 graphics, net.minecraft.class_9779 tick, CallbackInfo ci) {
        // Cancelling at the first natural() ordering call skips the rest of the method from that
        // point on, so anything vanilla does before it still runs.
        if (VanillaHudHooks.intercept(VanillaHudElement.STATUS_EFFECTS, graphics)) ci.cancel();
    }

    @Inject(method = "method_55803", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_329;method_1757(Lnet/minecraft/class_332;Lnet/minecraft/class_266;)V"), cancellable = true)
    private void oneconfig$scoreboard(net.minecraft.class_332 graphics, net.minecraft.class_9779 tick, CallbackInfo ci) {
        // Injected just before the sidebar draw call; cancelling skips that call and everything
        // after it in method_55803.
        if (VanillaHudHooks.intercept(VanillaHudElement.SCOREBOARD, graphics)) ci.cancel();
    }

    //<editor-fold desc="overlays">

    /**
     * The action bar, intercepted only while a message is showing.
     */
    @Inject(method = "method_55800", at = @At("HEAD"), cancellable = true)
    private void oneconfig$actionBar(net.minecraft.class_332 graphics, net.minecraft.class_9779 tick, CallbackInfo ci) {
        // With no message or an expired timer, the hooks are not consulted and vanilla runs as
        // usual.
        if (field_2018 == null || field_2041 <= 0) return;
        if (VanillaHudHooks.intercept(VanillaHudElement.ACTION_BAR, graphics)) ci.cancel();
    }

    @Inject(method = "method_55801", at = @At("HEAD"), cancellable = true)
    private void oneconfig$title(net.minecraft.class_332 graphics, net.minecraft.class_9779 tick, CallbackInfo ci) {
        // The title follows the same rule: the text and a positive title timer are both needed
        // before the hooks are asked.
        if (field_2016 == null || field_2023 <= 0) return;
        if (VanillaHudHooks.intercept(VanillaHudElement.TITLE, graphics)) ci.cancel();
    }

    @Inject(method = "method_1749", at = @At("HEAD"), cancellable = true)
    private void oneconfig$heldItemName(net.minecraft.class_332 graphics, CallbackInfo ci) {
        // Skipped when the counter is not positive or when method_7960 reports true for the stored
        // stack.
        if (field_2040 <= 0 || field_2031.method_7960()) return;
        if (VanillaHudHooks.intercept(VanillaHudElement.HELD_ITEM_NAME, graphics)) ci.cancel();
    }

    //</editor-fold>

    @Inject(method = "method_1735", at = @At("HEAD"), cancellable = true)
    private void oneconfig$vignette(net.minecraft.class_332 graphics, net.minecraft.class_1297 camera, CallbackInfo ci) {
        // Consulted on every call, with no further condition.
        if (VanillaHudHooks.intercept(VanillaHudElement.VIGNETTE, graphics)) ci.cancel();
    }
}
