/*
 * While VanillaHudFootprint is capturing, intercepts the GUI draw primitives for textured blits,
 * fills, gradients, strings, formatted text and items at their start. Each drawn rectangle, mapped
 * through the current pose matrix, is added to the footprint. When the footprint is also sampling,
 * the draw is cancelled, so bounds are collected without anything reaching the screen; otherwise
 * drawing proceeds normally. Outside capture, every hook returns without effect.
 */
package org.melmevik.oneconfig.internal.mixin.render;

import org.melmevik.oneconfig.internal.ui.hud.VanillaHudFootprint;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(net.minecraft.class_332.class)
public abstract class Mixin_VanillaHudFootprintImmediate {

    /**
     * Scratch vector reused for each transformed corner, so measuring allocates nothing per call.
     */
    @Unique
    private final org.joml.Vector3f oneconfig$corner = new org.joml.Vector3f();

    @Shadow
    public abstract net.minecraft.class_4587 method_51448();

    /**
     * Adds the transformed bounds of the rectangle to the footprint while capturing;
     * returns whether the draw should be skipped.
     */
    @Unique
    private boolean oneconfig$measure(float x1, float y1, float x2, float y2) {
        if (!VanillaHudFootprint.isCapturing()) return false;

        float left = Math.min(x1, x2);
        float right = Math.max(x1, x2);
        float top = Math.min(y1, y2);
        float bottom = Math.max(y1, y2);

        // Rectangles with equal edges add nothing but still follow the sampling rule below.
        if (right > left && bottom > top) {
            org.joml.Matrix4f matrix = method_51448().method_23760().method_23761();
            float minX = Float.POSITIVE_INFINITY;
            float minY = Float.POSITIVE_INFINITY;
            float maxX = Float.NEGATIVE_INFINITY;
            float maxY = Float.NEGATIVE_INFINITY;

            // Bits of i pick the corner: i = 0 is left-top, 1 is right-top, 2 is left-bottom and 3
            // is right-bottom. Taking the min and max over all four keeps the box correct under
            // rotation or scaling.
            for (int i = 0; i < 4; i++) {
                matrix.transformPosition((i & 1) == 0 ? left : right, (i & 2) == 0 ? top : bottom, 0f, oneconfig$corner);
                minX = Math.min(minX, oneconfig$corner.x);
                minY = Math.min(minY, oneconfig$corner.y);
                maxX = Math.max(maxX, oneconfig$corner.x);
                maxY = Math.max(maxY, oneconfig$corner.y);
            }

            VanillaHudFootprint.add(minX, minY, maxX, maxY);
        }

        return VanillaHudFootprint.isSampling();
    }

    @Inject(method = "method_25295(Ljava/util/function/Function;Lnet/minecraft/class_2960;IIIIFFFFI)V", at = @At("HEAD"), cancellable = true)
    private void oneconfig$blit(java.util.function.Function<net.minecraft.class_2960, net.minecraft.class_1921> renderType,
                                net.minecraft.class_2960 sprite, int x1, int x2, int y1, int y2, float u0, float u1,
                                float v0, float v1, int colour, CallbackInfo ci) {
        // This blit takes x1, x2, y1, y2 in that order, so the arguments are regrouped into corner
        // pairs.
        if (oneconfig$measure(x1, y1, x2, y2)) ci.cancel();
    }

    @Inject(method = "method_48196(Lnet/minecraft/class_1921;IIIIII)V", at = @At("HEAD"), cancellable = true)
    private void oneconfig$fill(net.minecraft.class_1921 renderType, int x1, int y1, int x2, int y2, int z, int colour, CallbackInfo ci) {
        if (oneconfig$measure(x1, y1, x2, y2)) ci.cancel();
    }

    @Inject(method = "method_27533(Lnet/minecraft/class_4588;IIIIIII)V", at = @At("HEAD"), cancellable = true)
    private void oneconfig$fillGradient(net.minecraft.class_4588 consumer, int minX, int minY, int maxX, int maxY,
                                        int offset, int topColour, int bottomColour, CallbackInfo ci) {
        if (oneconfig$measure(minX, minY, maxX, maxY)) ci.cancel();
    }

    @Inject(method = "method_51433(Lnet/minecraft/class_327;Ljava/lang/String;IIIZ)I", at = @At("HEAD"), cancellable = true)
    private void oneconfig$string(net.minecraft.class_327 font, String text, int x, int y, int colour,
                                  boolean shadow, CallbackInfoReturnable<Integer> cir) {
        // Checked first, so the width is measured only while capturing.
        if (text == null || !VanillaHudFootprint.isCapturing()) return;
        int width = font.method_1727(text);
        // When skipped, the call still returns x plus width, plus 1 with a shadow: x = 10 and
        // width 30 give 40, or 41 with a shadow.
        if (oneconfig$measure(x, y, x + width, y + font.field_2000)) cir.setReturnValue(x + width + (shadow ? 1 : 0));
    }

    @Inject(method = "method_51430(Lnet/minecraft/class_327;Lnet/minecraft/class_5481;IIIZ)I", at = @At("HEAD"), cancellable = true)
    private void oneconfig$sequence(net.minecraft.class_327 font, net.minecraft.class_5481 text, int x, int y, int colour,
                                    boolean shadow, CallbackInfoReturnable<Integer> cir) {
        if (text == null || !VanillaHudFootprint.isCapturing()) return;
        int width = font.method_30880(text);
        // Same as for plain strings, but the width is measured with method_30880.
        if (oneconfig$measure(x, y, x + width, y + font.field_2000)) cir.setReturnValue(x + width + (shadow ? 1 : 0));
    }

    @Inject(method = "method_51425(Lnet/minecraft/class_1309;Lnet/minecraft/class_1937;Lnet/minecraft/class_1799;IIII)V", at = @At("HEAD"), cancellable = true)
    private void oneconfig$item(net.minecraft.class_1309 entity, net.minecraft.class_1937 level, net.minecraft.class_1799 stack,
                                int x, int y, int guiSeed, int guiOffset, CallbackInfo ci) {
        // Stacks for which method_7960 is true are neither measured nor cancelled.
        if (stack.method_7960()) return;
        // Items are taken as a 16 by 16 box at x, y: x = 20, y = 30 gives 20, 30 to 36, 46 before
        // the pose is applied.
        if (oneconfig$measure(x, y, x + 16, y + 16)) ci.cancel();
    }
}
