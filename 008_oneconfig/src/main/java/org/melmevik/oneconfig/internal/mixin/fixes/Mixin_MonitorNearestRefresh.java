/*
 * Lets the monitor fall back to a near video mode when no mode matches exactly. A helper first
 * tries an exact indexOf lookup in the shadowed videoModes list. If that fails, it scans for a
 * mode with the same width, height and red, green and blue bits whose refresh rate is closest to
 * the wanted one. getPreferredVidMode is answered from the helper at its start, while
 * getVideoModeIndex consults it only after the original returned a negative index. Neither hook
 * changes the list.
 */
package org.melmevik.oneconfig.internal.mixin.fixes;

import java.util.List;
import java.util.Optional;

import com.mojang.blaze3d.platform.Monitor;
import com.mojang.blaze3d.platform.VideoMode;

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
@Mixin(Monitor.class)
public class Mixin_MonitorNearestRefresh {
    @Shadow
    @Final
    private List<VideoMode> videoModes;

    /**
     * If the Optional is empty, or no mode qualifies (index -1), no return value is set and the
     * original method runs unchanged.
     */
    @Inject(method = "getPreferredVidMode", at = @At("HEAD"), cancellable = true)
    private void oneconfig$nearestRefresh(Optional<VideoMode> expectedMode,
            CallbackInfoReturnable<VideoMode> cir) {
        if (expectedMode.isEmpty()) return;
        int index = oneconfig$nearest(expectedMode.get());
        if (index >= 0) cir.setReturnValue(this.videoModes.get(index));
    }

    @Inject(method = "getVideoModeIndex", at = @At("RETURN"), cancellable = true)
    private void oneconfig$nearestIndex(VideoMode expectedMode, CallbackInfoReturnable<Integer> cir) {
        // Only a negative original result is replaced, and the helper may itself return -1, which
        // then stands.
        if (cir.getReturnValueI() < 0) cir.setReturnValue(oneconfig$nearest(expectedMode));
    }

    @Unique
    private int oneconfig$nearest(VideoMode want) {
        int exact = this.videoModes.indexOf(want);
        if (exact >= 0) return exact;
        int best = -1;
        // Starting at the threshold means a candidate must be strictly under 1.5 apart: wanting 60
        // accepts 59.94 (diff 0.06) but rejects 58.5 (diff exactly 1.5).
        float bestDiff = 1.5f; // only ignore a small refresh-rate difference
        for (int i = 0; i < this.videoModes.size(); i++) {
            VideoMode mode = this.videoModes.get(i);
            float diff = Math.abs(mode.getRefreshRate() - want.getRefreshRate());
            // Strict less-than keeps the first of equally near modes; against 60, modes at 59 and
            // 61 both differ by 1, so the lower index wins.
            if (diff < bestDiff
                    && mode.getWidth() == want.getWidth()
                    && mode.getHeight() == want.getHeight()
                    && mode.getRedBits() == want.getRedBits()
                    && mode.getGreenBits() == want.getGreenBits()
                    && mode.getBlueBits() == want.getBlueBits()) {
                bestDiff = diff;
                best = i;
            }
        }
        return best;
    }
}
