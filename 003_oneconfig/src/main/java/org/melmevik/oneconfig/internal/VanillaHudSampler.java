/*
 * Records the screen areas of the boss bar, scoreboard sidebar and action bar while the HUD editor
 * is open. It does this by drawing each element through accessor hooks on the live hud object. An
 * element is only drawn as a placeholder when no real one is showing, and any live state it
 * borrows is put back in a finally block. All three draws sit between VanillaHudFootprint.begin
 * and end, with HudManager.isSamplingVanilla set only for that span. The frame counter, the cached
 * objective and the warned flag are static, so they are shared by every call.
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
 * Records the footprints of the boss bar, scoreboard sidebar and action bar for the HUD editor by
 * rendering placeholder versions of them while the editor is open.
 */
public final class VanillaHudSampler {
    private static final Logger LOGGER = LogManager.getLogger("OneConfig/VanillaHudSampler");
    /**
     * Sampling runs on every tenth counted frame (counts 0, 10, 20 and so on), which limits how
     * often the placeholders are drawn.
     */
    private static final int SAMPLE_INTERVAL = 10;
    /**
     * Number of placeholder sidebar rows; they get scores 5 down to 0.
     */
    private static final int SIDEBAR_LINES = 6;
    /**
     * Fixed key for the placeholder boss event, so the same entry that is put into the events map
     * can be removed again afterwards.
     */
    private static final UUID SAMPLE_BOSS = UUID.fromString("6f6e6563-6f6e-6669-6773-616d706c6521");

    /**
     * Counts only calls made while the editor is open, because a closed editor returns before the
     * increment. If it overflows to a negative number, the remainder test still passes for
     * multiples of ten.
     */
    private static int frame;
    /**
     * Built once by sampleObjective() and reused on every later sample.
     */
    private static class_266 sampleObjective;
    /**
     * Static and never reset, so only the first failure in the process is logged.
     */
    private static boolean warned;

    private VanillaHudSampler() {
    }

    /**
     * Renders the three sampled elements through the vanilla entry points every few frames while the
     * editor is open, recording their footprints into {@link VanillaHudFootprint}; clears the samples
     * when the editor is closed.
     *
     * @param hud  the live {@code Gui} (declared as {@link Object} because this is called from a mixin
     *             that implements it)
     */
    public static void sample(Object hud) {
        if (!HudManager.INSTANCE.isEditorOpen()) {
            VanillaHudFootprint.clearSamples();
            return;
        }
        // The post-increment makes the first counted call (frame 0) sample straight away.
        if ((frame++ % SAMPLE_INTERVAL) != 0) {
            return;
        }
        class_310 minecraft = class_310.method_1551();
        // The counter has already moved on here, so after skipping for lack of a world or
        // accessor, the next attempt is ten frames later.
        if (minecraft.field_1687 == null || !(hud instanceof HudSampleAccessor accessor)) {
            return;
        }
        // Placeholder drawing goes into a graphics instance built here, not into one supplied by
        // the caller.
        class_332 graphics = new class_332(minecraft, new class_11246(), -1, -1);
        class_9779 deltaTracker = minecraft.method_61966();
        // The flag is true only for the three draws. Both the flag reset and end() sit in finally,
        // so they run even if something outside run() throws.
        VanillaHudFootprint.begin(true);
        HudManager.isSamplingVanilla = true;
        try {
            run(() -> sampleBossBar(accessor, graphics, deltaTracker));
            run(() -> sampleSidebar(accessor, graphics, minecraft));
            run(() -> sampleActionBar(accessor, graphics, deltaTracker));
        } finally {
            HudManager.isSamplingVanilla = false;
            VanillaHudFootprint.end(HudManager.guiScreenWidth, HudManager.guiScreenHeight);
        }
    }

    /**
     * Catches Throwable, errors included. A failing element therefore does not stop the remaining
     * steps or the end() call in sample.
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
        Map<UUID, class_345> events = ((BossHealthOverlayAccessor) accessor.oneconfig$bossOverlay()).oneconfig$events();
        if (!events.isEmpty()) {
            // Real bars are present; no placeholder is needed.
            return;
        }
        // The placeholder goes straight into the live events map at full progress (1f). The
        // finally below removes it even if drawing throws, so it never stays behind as a real bar.
        events.put(SAMPLE_BOSS, new class_345(SAMPLE_BOSS, class_2561.method_43470("Boss bar"), 1f, class_1259.class_1260.field_5783, class_1259.class_1261.field_5795, false, false, false));
        try {
            accessor.oneconfig$drawBossOverlay(graphics, deltaTracker);
        } finally {
            events.remove(SAMPLE_BOSS);
        }
    }

    private static void sampleSidebar(HudSampleAccessor accessor, class_332 graphics, class_310 minecraft) {
        // Skips the placeholder when the world's own scoreboard already has an objective in slot
        // field_45157.
        if (minecraft.field_1687.method_8428().method_1189(class_8646.field_45157) != null) {
            return;
        }
        accessor.oneconfig$drawSidebar(graphics, sampleObjective());
    }

    /**
     * Builds the objective on a standalone scoreboard, not the world's, the first time it is
     * needed, then returns the cached one.
     */
    private static class_266 sampleObjective() {
        if (sampleObjective != null) {
            return sampleObjective;
        }
        class_269 scoreboard = new class_269();
        class_266 objective = scoreboard.method_1168("oneconfig_sample", class_274.field_1468, class_2561.method_43470("Scoreboard"), class_274.class_275.field_1472, false, null);
        for (int i = 1; i <= SIDEBAR_LINES; i++) {
            // Each row's score is SIDEBAR_LINES - i. Row 1 gets 5 and row 6 gets 0, so the scores
            // count down across the rows.
            scoreboard.method_1180(class_9015.method_55422("Scoreboard line " + i), objective).method_55410(SIDEBAR_LINES - i);
        }
        sampleObjective = objective;
        return objective;
    }

    private static void sampleActionBar(HudSampleAccessor accessor, class_332 graphics, class_9779 deltaTracker) {
        // A time above zero means a real message is being shown, which is drawn normally, so no
        // placeholder is needed.
        if (accessor.oneconfig$overlayMessageTime() > 0) {
            return;
        }
        // The message, timer and animate flag are all saved before the placeholder values (timer
        // 60, no animation) replace them. The finally block restores all three even if the draw
        // throws.
        class_2561 overlayMessageBackup = accessor.oneconfig$overlayMessage();
        int timeBackup = accessor.oneconfig$overlayMessageTime();
        boolean animateBackup = accessor.oneconfig$animateOverlayMessage();
        accessor.oneconfig$setOverlayMessage(class_2561.method_43470("Action bar message"));
        accessor.oneconfig$setOverlayMessageTime(60);
        accessor.oneconfig$setAnimateOverlayMessage(false);
        try {
            accessor.oneconfig$drawOverlayMessage(graphics, deltaTracker);
        } finally {
            accessor.oneconfig$setOverlayMessage(overlayMessageBackup);
            accessor.oneconfig$setOverlayMessageTime(timeBackup);
            accessor.oneconfig$setAnimateOverlayMessage(animateBackup);
        }
    }
}
