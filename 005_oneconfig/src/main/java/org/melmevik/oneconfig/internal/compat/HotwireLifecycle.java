package org.melmevik.oneconfig.internal.compat;

import dev.moon.hotwire.api.HotwireApi;
import dev.moon.hotwire.api.ModLifecycleListener;
import dev.moon.hotwire.api.ModState;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.melmevik.oneconfig.api.config.v1.CompatSnapshots;
import org.melmevik.oneconfig.api.config.v1.ConfigManager;
import org.melmevik.oneconfig.api.config.v1.serialize.ObjectSerializer;
import org.melmevik.oneconfig.api.hud.v1.HudManager;
import org.melmevik.oneconfig.api.platform.v1.internal.CompatibilityPlatformImpl;
import org.melmevik.oneconfig.internal.ui.api.ConfigRegistry;
import org.melmevik.oneconfig.internal.ui.api.ConfigSource;
import org.melmevik.oneconfig.internal.ui.api.HotwireBridge;
import org.melmevik.oneconfig.internal.ui.compose.impls.HudEditorUIScreen;
import org.melmevik.oneconfig.internal.ui.hud.components.HudPreviewKt;

/**
 * Keeps OneConfig's HUDs and settings in step with Hotwire switching mods on
 * and off, starting them and updating them.
 */
public final class HotwireLifecycle implements ModLifecycleListener {
    /**
     * Only register() creates an instance, one per call.
     */
    private static final Logger LOGGER = LogManager.getLogger("OneConfig/Hotwire");

    private boolean starting;

    private HotwireLifecycle() {
    }

    /**
     * Attaches OneConfig to the running Hotwire.
     */
    public static void register() {
        final HotwireApi api = HotwireApi.getInstance();

        // Let the serializer ask Hotwire for names and for the classes it is running.
        ObjectSerializer.savedName = api::findOwnName;
        // An empty Optional reaches the serializer as null.
        ObjectSerializer.runningClass = className -> api.findRunningClass(className).orElse(null);

        // Drop the HUD editor's scene whenever the registered HUDs change.
        HudManager.INSTANCE.addRegistrationListener(HudEditorUIScreen::forgetScene);

        api.addLifecycleListener(new HotwireLifecycle());
        HotwireBridge.setInstance(new HotwireBridgeImpl(api));
    }

    @Override
    public void prepareOff(final List<String> ids) {
        // Kept apart from the save below, so a HUD failure does not stop the settings being saved.
        try {
            // Note the HUDs there are before Hotwire takes mods out from under them.
            HudManager.INSTANCE.beforeModsOff();
            HudPreviewKt.releaseHudPreviews();
        } catch (final Throwable t) {
            LOGGER.error("Failed to note the HUDs there are before Hotwire turns {} off", ids, t);
        }
        try {
            ConfigManager.active().saveAll();
            CompatSnapshots.INSTANCE.onProfileSaving(ConfigManager.activeProfile());
        } catch (final Throwable t) {
            LOGGER.error("Failed to save the settings of {} before Hotwire turns them off", ids, t);
        }
    }

    @Override
    public void finishOff(final List<String> ids) {
        try {
            sync(false);
        } catch (final Throwable t) {
            LOGGER.error("Failed to take out what was left of {} after Hotwire turned them off", ids, t);
        }
        HotwireBridge.invalidateWhenIdle();
    }

    @Override
    public void finishOn(final List<String> ids) {
        try {
            sync(true);
        } catch (final Throwable t) {
            LOGGER.error("Failed to bind {} to the active profile after Hotwire turned them on", ids, t);
        }
        HotwireBridge.invalidateWhenIdle();
    }

    @Override
    public void prepareStart(final List<String> ids) {
        try {
            refreshMods();
            ConfigEntrypoints.startOver(ids);
        } catch (final Throwable t) {
            LOGGER.error("Failed to read the mods again before Hotwire starts {}", ids, t);
        }
        // Let the started mods register configs again; finishStart closes this up.
        ConfigManager.reopenInitialization();
        // Set even when the step above failed, so finishStart always closes the initialization
        // reopened here.
        starting = true;
    }

    @Override
    public void finishStart(final List<String> ids, final boolean allApplied) {
        try {
            if (allApplied) {
                ConfigEntrypoints.registerStarted(ids);
            } else {
                // The start failed, so drop the configs it left pending.
                ConfigManager.pendingConfigs().forEach(ConfigManager::cancelInitialization);
                ConfigEntrypoints.forgetStarted(ids);
                // No rebinding of detached configs here, since the start did not apply.
                sync(false);
            }
        } catch (final Throwable t) {
            LOGGER.error("Failed to set up the configs of {}, which Hotwire started", ids, t);
            return;
        } finally {
            // This also runs after the return in the catch, so initialization is closed on every
            // path once prepareStart ran. The flag makes it happen only once per start.
            if (starting) {
                starting = false;
                try {
                    ConfigManager.initialize();
                } finally {
                    if (allApplied) {
                        ConfigEntrypoints.finishStarted();
                    }
                }
            }
            // Runs on every path, including after a failed setup.
            HotwireBridge.invalidateWhenIdle();
        }
    }

    @Override
    public void finishUpdate(final List<String> ids) {
        try {
            refreshMods();
        } catch (final Throwable t) {
            LOGGER.error("Failed to read the mods again after Hotwire updated {}", ids, t);
        }
        HotwireBridge.invalidateWhenIdle();
    }

    /**
     * Lines OneConfig back up with what is on after Hotwire switched something:
     * optionally rebinds detached configs, syncs the HUDs with the mods that are
     * off and reloads the config registry.
     */
    private static void sync(final boolean on) {
        final Set<String> live = refreshMods();
        if (on) {
            ConfigManager.rebindDetached();
        }
        // The predicate is true for the ids that refreshMods found turned off.
        HudManager.INSTANCE.syncWithMods(live::contains);
        ConfigRegistry.INSTANCE.loadFrom(ConfigManager.active(), ConfigSource.OC);
    }

    /**
     * Brings OneConfig's idea of the installed mods back up to date, and returns
     * which ones Hotwire has got turned off.
     */
    private static Set<String> refreshMods() {
        final Map<String, String> copies = new HashMap<>();
        final Set<String> off = new HashSet<>();
        for (final ModState mod : HotwireApi.getInstance().getMods()) {
            if (mod.copyOf() != null) {
                copies.put(mod.id(), mod.copyOf());
            }
            if (!mod.on()) {
                off.add(mod.id());
            }
        }
        // A fresh map replaces the old one rather than being changed in place. Only mods with a
        // copyOf get an entry, keyed by their own id.
        CompatibilityPlatformImpl.liveCopies = copies;
        CompatLoader.INSTANCE.refreshMods();
        return off;
    }
}
