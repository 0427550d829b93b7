/*
 * Opens a URI in the system's default handler by passing it to the game's platform utility.
 */
package org.melmevik.oneconfig.api.platform.v1.internal;

import java.net.URI;

import net.minecraft.util.Util;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.melmevik.oneconfig.api.platform.v1.DesktopPlatform;

public class DesktopPlatformImpl implements DesktopPlatform {
    private static final Logger LOGGER = LogManager.getLogger("OneConfig/UI");

    public boolean browse(@NotNull URI uri) {
        // This hands the URI to the game's OS-specific opener, and nothing here checks whether a
        // handler actually opened it.
        Util.getPlatform().openUri(uri);
        return true;
    }
}
