package org.melmevik.oneconfig.api.platform.v1;

import java.net.URI;

/**
 * The player's desktop: what OneConfig hands to the system outside the game.
 */
public interface DesktopPlatform {
    /** Opens [uri] with the system's handler (a web page in the browser, a folder in the file manager). */
    boolean browse(URI uri);
}
