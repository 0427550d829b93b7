package org.melmevik.oneconfig.utils.v1;

import java.awt.image.BufferedImage;

import org.jetbrains.annotations.Nullable;

/**
 * A clipboard reached through the game's SDL window layer (a service); {@link ClipboardHelper} uses it while it is
 * available.
 */
public interface SdlClipboard {
    boolean isAvailable();

    @Nullable String getString();

    boolean setString(String value);

    boolean setImage(BufferedImage image);

    boolean clear();
}
