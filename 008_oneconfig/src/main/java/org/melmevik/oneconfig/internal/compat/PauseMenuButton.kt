/*
 * Adds an icon button to the game's pause menu that reopens the last OneConfig UI session. After
 * each screen finishes initializing, it finds the options button by its translation key and puts a
 * square button in the same row just to its left. The button uses the same translated title for
 * its label and its tooltip.
 */
package org.melmevik.oneconfig.internal.compat

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents
import net.fabricmc.fabric.api.client.screen.v1.Screens
import net.minecraft.client.gui.components.AbstractWidget
import net.minecraft.client.gui.components.SpriteIconButton
import net.minecraft.client.gui.components.Tooltip
import net.minecraft.client.gui.screens.PauseScreen
import net.minecraft.network.chat.Component
import net.minecraft.network.chat.contents.TranslatableContents
import net.minecraft.resources.Identifier
import org.melmevik.oneconfig.internal.ui.compose.impls.OneConfigUIScreen

object PauseMenuButton {
    /**
     * SIZE is the button's side in pixels, so an options button at x = 100 puts this button at 100
     * - 20 - 4 = 76, and it ends at 96.
     */
    private const val SIZE = 20
    private const val ICON = 16
    private const val GAP = 4

    private val sprite: Identifier = Identifier.fromNamespaceAndPath("oneconfig", "pause_menu")

    @JvmStatic
    fun register() {
        ScreenEvents.AFTER_INIT.register { _, screen, _, _ ->
            if (screen !is PauseScreen || !screen.showsPauseMenu()) return@register
            val buttons = Screens.getWidgets(screen)
            // With no options button there is nothing to place it by, so no button is added.
            val options = buttons.firstOrNull { it.isOptionsButton() } ?: return@register
            val title = Component.translatable("oneconfig.pause_menu.open")
            val button = SpriteIconButton
                .builder(title, { OneConfigUIScreen.openLastSession() }, true)
                .sprite(sprite, ICON, ICON)
                .size(SIZE, SIZE)
                .build()
            // Placed just left of the options button.
            button.setPosition(options.x - SIZE - GAP, options.y)
            button.tooltip = Tooltip.create(title)
            buttons += button
        }
    }

    /**
     * Matching on the translation key rather than the shown text works in any language, and
     * messages that are not translatable return false.
     */
    private fun AbstractWidget.isOptionsButton(): Boolean =
        (message.contents as? TranslatableContents)?.key == "menu.options"
}
