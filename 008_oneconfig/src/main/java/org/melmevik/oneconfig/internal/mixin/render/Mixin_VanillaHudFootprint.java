/*
 * Hooks five methods of class_11246 so that each state object passed to them has its bounds handed
 * to VanillaHudFootprint.add while a capture is running. Each injector fires at the head of its
 * target and forwards its argument to one shared static helper. The mixin keeps no state of its
 * own; whether a capture is on is read from VanillaHudFootprint on every call.
 */
package org.melmevik.oneconfig.internal.mixin.render;

import net.minecraft.class_11241;
import net.minecraft.class_11244;
import net.minecraft.class_11245;
import net.minecraft.class_11246;
import net.minecraft.class_11247;
import net.minecraft.class_11256;
import net.minecraft.class_11384;
import net.minecraft.class_8030;

import org.melmevik.oneconfig.internal.ui.hud.VanillaHudFootprint;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_11246.class)
public abstract class Mixin_VanillaHudFootprint {

    @Unique
    private static void oneconfig$measure(class_11384 area) {
        // Records the screen bounds of each submitted render state while a footprint capture is running.
        if (area == null || !VanillaHudFootprint.isCapturing()) return;
        class_8030 bounds = area.comp_4274();
        // States that report no bounds are skipped instead of failing.
        if (bounds == null) return;
        // The four bounds values go in this fixed order, so the parameter order of add must match
        // it.
        VanillaHudFootprint.add(bounds.method_49620(), bounds.method_49618(), bounds.method_49621(), bounds.method_49619());
    }

    /**
     * Injecting at HEAD records the bounds before the original body runs, even if that body later
     * returns early.
     */
    @Inject(method = "method_70919", at = @At("HEAD"))
    private void oneconfig$element(class_11244 state, CallbackInfo ci) {
        oneconfig$measure(state);
    }

    @Inject(method = "method_71996", at = @At("HEAD"))
    private void oneconfig$blit(class_11241 state, CallbackInfo ci) {
        oneconfig$measure(state);
    }

    @Inject(method = "method_70921", at = @At("HEAD"))
    private void oneconfig$text(class_11247 state, CallbackInfo ci) {
        oneconfig$measure(state);
    }

    @Inject(method = "method_70920", at = @At("HEAD"))
    private void oneconfig$item(class_11245 state, CallbackInfo ci) {
        oneconfig$measure(state);
    }

    @Inject(method = "method_70922", at = @At("HEAD"))
    private void oneconfig$picture(class_11256 state, CallbackInfo ci) {
        oneconfig$measure(state);
    }
}
