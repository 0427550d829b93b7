/*
 * Implements SdlClipboard with every operation unavailable: isAvailable reports false, getString
 * returns null, and each write or clear returns false without doing anything.
 */
package org.melmevik.oneconfig.internal.utils;

import java.awt.image.BufferedImage;

import org.jetbrains.annotations.Nullable;
import org.melmevik.oneconfig.utils.v1.SdlClipboard;

public final class SdlClipboardImpl implements SdlClipboard {

    @Override
    public boolean isAvailable() {
        // Callers checking this first can skip the other methods, which never succeed here.
        return false;
    }

    @Override
    public @Nullable String getString() {
        return null;
    }

    @Override
    public boolean setString(String value) {
        return false;
    }

    @Override
    public boolean setImage(BufferedImage image) {
        return false;
    }

    @Override
    public boolean clear() {
        return false;
    }
}
