package org.melmevik.oneconfig.api.platform.v1;

import java.io.File;
import java.net.URI;
import java.util.Locale;
import java.util.ServiceLoader;

/**
 * Opens links and folders on the player's desktop (through the {@link DesktopPlatform} service), and tells the
 * operating system.
 */
public final class DesktopHelper {
    private static final String OS = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

    private DesktopHelper() {
    }

    /** Opens [uri] in the system's browser; false when it could not be handed on. */
    public static boolean browse(URI uri) {
        try {
            return Holder.DESKTOP.browse(uri);
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Opens [file] (a folder in the file manager). */
    public static boolean open(File file) {
        return browse(file.toURI());
    }

    public static boolean isMac() {
        return OS.contains("mac");
    }

    public static boolean isWindows() {
        return OS.contains("win");
    }

    private static final class Holder {
        static final DesktopPlatform DESKTOP = Platform.load(DesktopPlatform.class);
    }
}
