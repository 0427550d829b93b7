/*
 * Draws sample vanilla HUD elements for the open HUD editor, on one call in every ten to sample().
 * sample() brackets the draws between VanillaHudFootprint.begin and end and raises
 * HudManager.isSamplingVanilla meanwhile. Each element step runs through run(), which swallows its
 * failure so the later steps still draw. The steps temporarily write sample values into the HUD or
 * the boss overlay's event map and put the saved values back in finally blocks. Static state (the
 * frame counter, the cached objective and the warned flag) persists across calls.
 */
package org.melmevik.oneconfig.internal;

import java.util.Map;
import java.util.UUID;

import net.minecraft.class_11246;
import net.minecraft.class_1259;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_274;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_345;
import net.minecraft.class_8646;
import net.minecraft.class_9015;
import net.minecraft.class_9779;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.melmevik.oneconfig.api.hud.v1.HudManager;
import org.melmevik.oneconfig.internal.mixin.render.BossHealthOverlayAccessor;
import org.melmevik.oneconfig.internal.mixin.render.HudSampleAccessor;
import org.melmevik.oneconfig.internal.ui.hud.VanillaHudFootprint;

/**
 * Periodically draws the vanilla boss bar, action bar, title, and scoreboard sidebar with
 * sample data while the HUD editor is open, so the editor can lay them out. Each element is
 * skipped when vanilla already has real data to show, and any state swapped in for the
 * sample draw is restored afterwards.
 */
public final class VanillaHudSampler {
    private static final Logger LOGGER = LogManager.getLogger("OneConfig/VanillaHudSampler");
    // sample only every this many frames
    private static final int SAMPLE_INTERVAL = 10;
    private static final int SIDEBAR_LINES = 6;
    /**
     * Key for the sample boss entry. It is put into the event map just before the draw and removed
     * just after.
     */
    private static final UUID SAMPLE_BOSS = UUID.fromString("6f6e6563-6f6e-6669-6773-616d706c6521");

    /**
     * Counts only calls made while the editor is open, because the closed-editor path returns
     * before the increment. After int overflow the remainders turn negative, but a zero still
     * comes every tenth call.
     */
    private static int frame;
    private static class_266 sampleObjective;
    private static boolean warned;

    private VanillaHudSampler() {
    }

    public static void sample(Object hud) {
        // With the editor closed, recorded samples are cleared on every call so that no stale
        // footprints remain.
        if (!HudManager.INSTANCE.isEditorOpen()) {
            VanillaHudFootprint.clearSamples();
            return;
        }
        // Post-increment means the first call (frame 0) draws, calls 1 to 9 skip, and call 10
        // draws again.
        if ((frame++ % SAMPLE_INTERVAL) != 0) {
            return;
        }
        class_310 minecraft = class_310.method_1551();
        // Nothing is drawn when field_1687 is null or when hud does not implement
        // HudSampleAccessor.
        if (minecraft.field_1687 == null || !(hud instanceof HudSampleAccessor)) {
            return;
        }
        HudSampleAccessor accessor = (HudSampleAccessor) hud;
        // A new graphics object is built on each sampled frame and shared by all four steps.
        class_332 graphics = new class_332(minecraft, new class_11246(), -1, -1);
        class_9779 deltaTracker = minecraft.method_61966();
        VanillaHudFootprint.begin(true);
        HudManager.isSamplingVanilla = true;
        // The finally block ends the footprint and resets the flag even if something outside run()
        // throws, so begin and end always stay paired.
        try {
            run(() -> sampleBossBar(accessor, graphics, deltaTracker));
            run(() -> sampleSidebar(accessor, graphics, minecraft));
            run(() -> sampleActionBar(accessor, graphics, deltaTracker));
            run(() -> sampleTitle(accessor, graphics, deltaTracker));
        } finally {
            HudManager.isSamplingVanilla = false;
            VanillaHudFootprint.end(HudManager.guiScreenWidth, HudManager.guiScreenHeight);
        }
    }

    /**
     * Only the first failure in the process lifetime is logged, since warned is never reset. Later
     * failures are silently dropped.
     */
    private static void run(Runnable step) {
        try {
            step.run();
        } catch (Throwable t) {
            if (!warned) {
                warned = true;
                LOGGER.warn("Failed to sample a vanilla HUD element for the HUD editor", t);
            }
        }
    }

    private static void sampleBossBar(HudSampleAccessor accessor, class_332 graphics, class_9779 deltaTracker) {
        // The overlay's own map is mutated in place, so the sample is drawn only when it holds no
        // real entry.
        Map<UUID, class_345> events = ((BossHealthOverlayAccessor) accessor.oneconfig$bossOverlay()).oneconfig$events();
        if (!events.isEmpty()) {
            return;
        }
        events.put(SAMPLE_BOSS, new class_345(SAMPLE_BOSS,
                class_2561.method_43470("Boss bar"),
                1.0f,
                class_1259.class_1260.field_5783,
                class_1259.class_1261.field_5795,
                false,
                false,
                false));
        // Removing the entry in finally keeps the sample boss from surviving into real frames if
        // the draw throws.
        try {
            accessor.oneconfig$drawBossOverlay(graphics, deltaTracker);
        } finally {
            events.remove(SAMPLE_BOSS);
        }
    }

    private static void sampleSidebar(HudSampleAccessor accessor, class_332 graphics, class_310 minecraft) {
        // A real objective in slot field_45157 wins, and the sample sidebar is skipped.
        class_266 real = minecraft.field_1687.method_8428().method_1189(class_8646.field_45157);
        if (real != null) {
            return;
        }
        accessor.oneconfig$drawSidebar(graphics, sampleObjective());
    }

    /**
     * Builds the sample objective on first use and caches it. Its scoreboard is a standalone
     * instance that is not attached to any world.
     */
    private static class_266 sampleObjective() {
        if (sampleObjective != null) {
            return sampleObjective;
        }
        class_269 scoreboard = new class_269();
        class_266 objective = scoreboard.method_1168("oneconfig_sample",
                class_274.field_1468,
                class_2561.method_43470("Scoreboard"),
                class_274.class_275.field_1472,
                false,
                null);
        for (int i = 1; i <= SIDEBAR_LINES; i++) {
            scoreboard.method_1180(class_9015.method_55422("Scoreboard line " + i), objective).method_55410(SIDEBAR_LINES - i);
        }
        sampleObjective = objective;
        return objective;
    }

    private static void sampleActionBar(HudSampleAccessor accessor, class_332 graphics, class_9779 deltaTracker) {
        // A positive time means a real action bar message is live, so it is left alone.
        if (accessor.oneconfig$overlayMessageTime() > 0) {
            return;
        }
        // These three values are saved before the overwrite so that the finally block can restore
        // them exactly.
        class_2561 message = accessor.oneconfig$overlayMessage();
        int time = accessor.oneconfig$overlayMessageTime();
        boolean animate = accessor.oneconfig$animateOverlayMessage();
        accessor.oneconfig$setOverlayMessage(class_2561.method_43470("Action bar message"));
        accessor.oneconfig$setOverlayMessageTime(60);
        accessor.oneconfig$setAnimateOverlayMessage(false);
        try {
            accessor.oneconfig$drawOverlayMessage(graphics, deltaTracker);
        } finally {
            accessor.oneconfig$setOverlayMessage(message);
            accessor.oneconfig$setOverlayMessageTime(time);
            accessor.oneconfig$setAnimateOverlayMessage(animate);
        }
    }

    private static void sampleTitle(HudSampleAccessor accessor, class_332 graphics, class_9779 deltaTracker) {
        // The title is skipped only when the time is positive and a title is set. A non-null title
        // with time 0, or a null title with positive time, is still replaced by the sample.
        if (accessor.oneconfig$titleTime() > 0 && accessor.oneconfig$title() != null) {
            return;
        }
        // All six title fields are captured before the sample values replace them, and all six are
        // restored in the finally block below.
        class_2561 title = accessor.oneconfig$title();
        class_2561 subtitle = accessor.oneconfig$subtitle();
        int time = accessor.oneconfig$titleTime();
        int fadeIn = accessor.oneconfig$titleFadeIn();
        int stay = accessor.oneconfig$titleStay();
        int fadeOut = accessor.oneconfig$titleFadeOut();
        accessor.oneconfig$setTitle(class_2561.method_43470("Title"));
        accessor.oneconfig$setSubtitle(class_2561.method_43470("Subtitle text"));
        accessor.oneconfig$setTitleFadeIn(10);
        accessor.oneconfig$setTitleStay(70);
        accessor.oneconfig$setTitleFadeOut(20);
        accessor.oneconfig$setTitleTime(60);
        try {
            accessor.oneconfig$drawTitle(graphics, deltaTracker);
        } finally {
            accessor.oneconfig$setTitle(title);
            accessor.oneconfig$setSubtitle(subtitle);
            accessor.oneconfig$setTitleTime(time);
            accessor.oneconfig$setTitleFadeIn(fadeIn);
            accessor.oneconfig$setTitleStay(stay);
            accessor.oneconfig$setTitleFadeOut(fadeOut);
        }
    }
}
