// Replaces the render library org.melmevik.compose (not in the tree, not served): HUD layers, the owners of
// Compose scenes drawn as part of the game's HUD, and the screen that frees the pointer for them.
package org.melmevik.compose.minecraft.hud

import net.minecraft.network.chat.Component
import net.minecraft.client.gui.screens.Screen

open class HudLayer {
    /** A screen that shows nothing itself and lets the pointer reach the HUD layers (their clicks, their hover). */
    open class InputScreen @JvmOverloads constructor(title: Component = Component.empty()) : Screen(title) {
        override fun isPauseScreen(): Boolean = false
    }
}
