package org.melmevik.oneconfig.internal;

import java.util.Map;
import java.util.UUID;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.ScoreHolder;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.melmevik.oneconfig.api.hud.v1.HudManager;
import org.melmevik.oneconfig.internal.mixin.render.BossHealthOverlayAccessor;
import org.melmevik.oneconfig.internal.mixin.render.HudSampleAccessor;
import org.melmevik.oneconfig.internal.ui.hud.VanillaHudFootprint;

/**
 * Periodically invokes the game HUD's own, individual element draws with sample content, confined by the
 * {@link VanillaHudFootprint} ledger, so the editor learns the exact rectangle each element paints.
 *
 * <p>Each element is drawn directly, so every real draw emits its footprint, no matter how the element's visibility
 * gated it during normal play.</p>
 *
 * <p>Sampling only runs while the editor is open, and the elements are driven through mixin accessors. The boss bar
 * gets a synthetic sample injected into the collection it reads, and the action bar gets a temporary message; both
 * are restored straight after. The sidebar draws a separate sample objective.</p>
 */
public final class VanillaHudSampler {
    private static final Logger LOGGER = LogManager.getLogger("OneConfig/VanillaHudSampler");
    /** Frames between samples, so the ledger isn't touched every frame. */
    private static final int SAMPLE_INTERVAL = 10;
    /** Scoreboard lines in the static sample objective. */
    private static final int SIDEBAR_LINES = 6;
    private static final UUID SAMPLE_BOSS = UUID.fromString("6f6e6563-6f6e-6669-6773-616d706c6521");

    private static int frame;
    private static Objective sampleObjective;
    private static boolean warned;

    private VanillaHudSampler() {}

    /** Samples all elements as described, once every {@link #SAMPLE_INTERVAL} frames while the editor is open. */
    public static void sample(Object hud) {
        // The footprint only matters (and only costs a ledger pass + sample mesh) while the editor is open — otherwise
        // drop any stale rectangles and skip
        if (!HudManager.INSTANCE.isEditorOpen()) {
            // This runs on every frame while the editor is closed, so no stale rectangles survive
            // until it reopens.
            VanillaHudFootprint.clearSamples();
            return;
        }
        // The counter only advances while the editor is open, so sampling happens at frames 0, 10,
        // 20 and so on. After int overflow the remainders go negative and skip, but multiples of
        // ten still sample.
        if (frame++ % SAMPLE_INTERVAL != 0) return;
        Minecraft minecraft = Minecraft.getInstance();
        // The frame has already been counted, so a missing level delays the sample to the next
        // multiple of the interval.
        if (minecraft.level == null || !(hud instanceof HudSampleAccessor accessor)) return;

        // A fresh render state keeps the sample draws apart from the frame's own render state.
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(minecraft, new GuiRenderState(), -1, -1);
        DeltaTracker deltaTracker = minecraft.getDeltaTracker();
        VanillaHudFootprint.begin(true);
        HudManager.isSamplingVanilla = true;
        try {
            // Each element runs in its own guarded step, so one failing draw doesn't keep the
            // later elements from being sampled.
            run(() -> sampleBossBar(accessor, graphics, deltaTracker));
            run(() -> sampleSidebar(accessor, graphics, minecraft));
            run(() -> sampleActionBar(accessor, graphics, deltaTracker));
        } finally {
            HudManager.isSamplingVanilla = false;
            VanillaHudFootprint.end(HudManager.guiScreenWidth, HudManager.guiScreenHeight);
        }
    }

    private static void run(Runnable step) {
        try {
            step.run();
        } catch (Throwable t) {
            // A vanilla extract behaving unexpectedly must never take the editor down; sample what we can.
            if (!warned) {
                warned = true;
                LOGGER.warn("Failed to sample a vanilla HUD element for the HUD editor", t);
            }
        }
    }

    /** The boss bar reads {@code events}; inject one sample boss then draw, removing it again immediately. */
    private static void sampleBossBar(HudSampleAccessor accessor, GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Map<UUID, LerpingBossEvent> events = ((BossHealthOverlayAccessor) accessor.oneconfig$bossOverlay()).oneconfig$events();
        // A real server boss fight is active — leave it untouched and let the real bar draw.
        if (!events.isEmpty()) return;

        events.put(SAMPLE_BOSS, new LerpingBossEvent(SAMPLE_BOSS, Component.literal("Boss bar"), 1, BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS, false, false, false));
        try {
            accessor.oneconfig$drawBossOverlay(graphics, deltaTracker);
        } finally {
            // Removed in finally so the synthetic boss never stays in the real collection, even if
            // the draw throws.
            events.remove(SAMPLE_BOSS);
        }
    }

    /**
     * The sidebar needs a displayed objective; this draws a static sample objective so the sample is deterministic.
     * Skipped while a server scoreboard is active, which always renders its own content.
     */
    private static void sampleSidebar(HudSampleAccessor accessor, GuiGraphicsExtractor graphics, Minecraft minecraft) {
        // A real server scoreboard is active — leave it untouched and let the real sidebar draw.
        if (minecraft.level.getScoreboard().getDisplayObjective(DisplaySlot.SIDEBAR) != null) return;

        accessor.oneconfig$drawSidebar(graphics, sampleObjective());
    }

    /** A cached dummy objective whose scoreboard holds a stable set of lines for the sidebar to read. */
    private static Objective sampleObjective() {
        // Built once and reused, so its scoreboard isn't recreated on every pass.
        if (sampleObjective != null) return sampleObjective;

        Scoreboard scoreboard = new Scoreboard();
        // A DUMMY objective on a private scoreboard with fixed scores, so the content and rectangle stay stable.
        Objective objective = scoreboard.addObjective("oneconfig_sample", ObjectiveCriteria.DUMMY, Component.literal("Scoreboard"), ObjectiveCriteria.RenderType.INTEGER, false, null);
        for (int i = 1; i <= SIDEBAR_LINES; i++) {
            scoreboard.getOrCreatePlayerScore(ScoreHolder.forNameOnly("Scoreboard line " + i), objective).set(SIDEBAR_LINES - i);
        }
        sampleObjective = objective;
        return objective;
    }

    /** Force the message on so the real draw paints it, then restore whatever was showing. */
    private static void sampleActionBar(HudSampleAccessor accessor, GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        // A real action-bar message is still displayed, don't clobber it.
        if (accessor.oneconfig$overlayMessageTime() > 0) return;

        Component message = accessor.oneconfig$overlayMessage();
        int time = accessor.oneconfig$overlayMessageTime();
        boolean animate = accessor.oneconfig$animateOverlayMessage();

        accessor.oneconfig$setOverlayMessage(Component.literal("Action bar message"));
        // A positive time makes the draw treat the message as showing, matching the guard above.
        accessor.oneconfig$setOverlayMessageTime(60);
        accessor.oneconfig$setAnimateOverlayMessage(false);
        try {
            accessor.oneconfig$drawOverlayMessage(graphics, deltaTracker);
        } finally {
            // Restored in finally even when the draw throws. The guard above means the saved time
            // is always zero or below, so the message goes back to not showing.
            accessor.oneconfig$setOverlayMessage(message);
            accessor.oneconfig$setOverlayMessageTime(time);
            accessor.oneconfig$setAnimateOverlayMessage(animate);
        }
    }
}
