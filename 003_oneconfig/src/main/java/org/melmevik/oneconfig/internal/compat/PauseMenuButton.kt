package org.melmevik.oneconfig.internal.compat

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents
import net.fabricmc.fabric.api.client.screen.v1.Screens
import net.minecraft.class_2561
import net.minecraft.class_2588
import net.minecraft.class_2960
import net.minecraft.class_339
import net.minecraft.class_433
import net.minecraft.class_5250
import net.minecraft.class_7919
import net.minecraft.class_8662
import org.melmevik.oneconfig.internal.ui.compose.impls.OneConfigUIScreen

/**
 * Adds OneConfig's entry point to the pause (game) menu. The button sits to the *left* of the
 * vanilla Options button and uses the `oneconfig:pause_menu` sprite as its icon. It is only added
 * when the pause menu is actually shown.
 */
internal object PauseMenuButton {
    private const val SIZE = 20
    private const val ICON = 16
    private const val GAP = 4
    private val sprite: class_2960 = class_2960.method_60655("oneconfig", "pause_menu")

    @JvmStatic
    fun register() {
        ScreenEvents.AFTER_INIT.register { _, screen, _, _ ->
            if (screen !is class_433 || !screen.method_53558()) {
                return@register
            }
            val buttons = Screens.getButtons(screen)
            // If no Options button is found, no OneConfig button is added.
            val options = buttons.firstOrNull { it.isOptionsButton() } ?: return@register
            val title: class_5250 = class_2561.method_43471("oneconfig.pause_menu.open")
            val button = class_8662
                .method_52723(title, { OneConfigUIScreen.openLastSession() }, true)
                .method_52727(sprite, ICON, ICON)
                .method_52726(SIZE, SIZE)
                .method_52724()
            // Same row as Options, shifted left by the button width plus the gap: Options at x=100
            // gives x=76, so the button ends at 96.
            button.method_48229(options.method_46426() - SIZE - GAP, options.method_46427())
            button.method_47400(class_7919.method_47407(title))
            buttons.add(button)
        }
    }

    /**
     * Matches the "menu.options" key of the label rather than its displayed text; labels with any
     * other content type never match.
     */
    private fun class_339.isOptionsButton(): Boolean =
        (method_25369().method_10851() as? class_2588)?.method_11022() == "menu.options"
}
