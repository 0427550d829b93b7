package org.melmevik.oneconfig.internal.mixin.fixes;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_313;
import net.minecraft.class_319;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Relaxes the monitor's exact video-mode match: when no mode matches exactly, the mode that is
 * otherwise identical and has the nearest refresh rate (less than 1.5 apart) is used instead.
 */
@Mixin(class_313.class)
public class Mixin_MonitorNearestRefresh {
    @Shadow
    @Final
    private List<class_319> field_1797;

    /**
     * Cancels only when a mode was found. An empty Optional, or no close enough mode, falls
     * through to the vanilla lookup.
     */
    @Inject(method = "method_1614", at = @At("HEAD"), cancellable = true)
    private void oneconfig$nearestRefresh(Optional<class_319> expectedMode,
            CallbackInfoReturnable<class_319> cir) {
        if (expectedMode.isEmpty()) return;
        int index = oneconfig$nearest(expectedMode.get());
        if (index >= 0) cir.setReturnValue(this.field_1797.get(index));
    }

    /**
     * Runs after the vanilla search and only replaces a negative result, so an index vanilla found
     * is kept.
     */
    @Inject(method = "method_1619", at = @At("RETURN"), cancellable = true)
    private void oneconfig$nearestIndex(class_319 expectedMode, CallbackInfoReturnable<Integer> cir) {
        if (cir.getReturnValueI() < 0) cir.setReturnValue(oneconfig$nearest(expectedMode));
    }

    @Unique
    private int oneconfig$nearest(class_319 want) {
        // An equals() match wins outright, before the refresh-rate rule is tried.
        int exact = this.field_1797.indexOf(want);
        if (exact >= 0) return exact;
        int best = -1;
        // The bound is strict and shrinks to each new best diff. Wanting 60 with 59 and 61 listed
        // picks 59, the first at diff 1. A later tie does not replace it.
        float bestDiff = 1.5f; // only ignore a small refresh-rate difference
        for (int i = 0; i < this.field_1797.size(); i++) {
            class_319 mode = this.field_1797.get(i);
            float diff = Math.abs(mode.method_1671() - want.method_1671());
            // Every other compared property must be equal; only the refresh rate may differ.
            if (diff < bestDiff
                    && mode.method_1668() == want.method_1668()
                    && mode.method_1669() == want.method_1669()
                    && mode.method_1666() == want.method_1666()
                    && mode.method_1667() == want.method_1667()
                    && mode.method_1672() == want.method_1672()) {
                bestDiff = diff;
                best = i;
            }
        }
        // Stays -1 when nothing qualifies, which both hooks above treat as not found.
        return best;
    }
}
