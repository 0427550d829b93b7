// Replaces the render library org.melmevik.compose (not in the tree, not served): turns the game window's AWT
// key events into Compose key events the way Compose Desktop's own windows do (typed characters included).
// Java, as Compose's conversion is Kotlin-internal.
package org.melmevik.compose.minecraft.screen;

import androidx.compose.ui.input.key.KeyEvent_desktopKt;

final class AwtKeys {
    private AwtKeys() {
    }

    /** The native event of the Compose key event for [event]. */
    static Object toCompose(java.awt.event.KeyEvent event) {
        return KeyEvent_desktopKt.toComposeEvent(event);
    }
}
