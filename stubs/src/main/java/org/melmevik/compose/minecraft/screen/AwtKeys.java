// Replaces the render library org.melmevik.compose (not in the tree, not served): turns the game window's AWT
// key events into Compose key events the way Compose Desktop's own windows do (typed characters included).
// As the game's input gives them, a key press or release carries the game's (GLFW) key code as its code point (0 for
// a key the game has no code for); typed characters keep theirs. Java, as Compose's conversion is Kotlin-internal.
package org.melmevik.compose.minecraft.screen;

import androidx.compose.ui.input.key.KeyEvent_desktopKt;
import com.mojang.blaze3d.platform.InputConstants;

final class AwtKeys {
    private AwtKeys() {
    }

    /** The native event of the Compose key event for [event]. */
    static Object toCompose(java.awt.event.KeyEvent event) {
        if (event.getID() != java.awt.event.KeyEvent.KEY_TYPED) {
            int code = InputConstants.fromAwt(event);
            event = new java.awt.event.KeyEvent(event.getComponent(), event.getID(), event.getWhen(), event.getModifiersEx(),
                    event.getKeyCode(), (char) Math.max(code, 0), event.getKeyLocation());
        }
        return KeyEvent_desktopKt.toComposeEvent(event);
    }
}
