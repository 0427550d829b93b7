// Stand-in for the game's utility class (provided by the host in real life): the operating system, which opens a
// link or a folder with the desktop's handler.
package net.minecraft.util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.util.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Util {
    private static final Logger LOGGER = LoggerFactory.getLogger("Util");

    private Util() {
    }

    public static OS getPlatform() {
        String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (name.contains("win")) return OS.WINDOWS;
        if (name.contains("mac")) return OS.OSX;
        return OS.LINUX;
    }

    public enum OS {
        LINUX, WINDOWS, OSX;

        /** Opens [uri] with the desktop's handler (browser, file manager); a failure is logged. */
        public void openUri(URI uri) {
            LOGGER.info("Opening {}", uri);
            try {
                if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                    Desktop.getDesktop().browse(uri);
                    return;
                }
                String[] command = switch (this) {
                    case WINDOWS -> new String[] {"rundll32", "url.dll,FileProtocolHandler", uri.toString()};
                    case OSX -> new String[] {"open", uri.toString()};
                    case LINUX -> new String[] {"xdg-open", uri.toString()};
                };
                new ProcessBuilder(command).start();
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Couldn't open {}", uri, e);
            }
        }
    }
}
