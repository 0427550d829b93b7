package org.melmevik.oneconfig.internal;

import net.fabricmc.loader.api.entrypoint.PreLaunchEntrypoint;

import org.melmevik.compose.render.PolyBitmap;
import org.slf4j.LoggerFactory;

/**
 * Runs once during Fabric Loader pre-launch and registers the WebP/ICO image readers.
 * Failures are logged instead of aborting the launch.
 */
public final class OneConfigPreLaunch implements PreLaunchEntrypoint {

    @Override
    public void onPreLaunch() {
        // Catching Throwable means a missing AWT or failing reader registration only logs an
        // error, and launch continues.
        try {
            PolyBitmap.registerImageReaders();
        } catch (Throwable t) {
            LoggerFactory.getLogger(OneConfigPreLaunch.class).error("Failed to register WebP/ICO image readers; AWT is unavailable", t);
        }
    }

}
