// Replaces the render library org.melmevik.compose (not in the tree, not served): HUD layers, and the screen that
// frees the pointer for what is drawn over the game.
package org.melmevik.compose.minecraft.hud

import net.minecraft.client.gui.screens.Screen

open class HudLayer {
    /** A screen that shows nothing itself and lets the pointer reach what is drawn over the game. */
    open class InputScreen : Screen()
}
