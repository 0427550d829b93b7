package org.melmevik.oneconfig.internal.ui.compose.impls

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import net.minecraft.client.Minecraft
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger
import org.melmevik.compose.minecraft.screen.ComposeScreen
import org.melmevik.design.ui.theme.ProvidePolyTheme
import org.melmevik.oneconfig.api.hud.v1.HudManager
import org.melmevik.oneconfig.internal.ui.hud.screens.HudDesignStudio

/**
 * File-private logger, so output from this file carries the OneConfig/HudEditor name.
 */
private val LOGGER: Logger = LogManager.getLogger("OneConfig/HudEditor")

/** The HUD editor's game screen: the HUD design studio over the game view, with the HUDs drawn where they stand. */
class HudEditorUIScreen : ComposeScreen(RenderMode.CONTINUOUS) {
    override fun init() {
        super.init()
        if (!HudManager.isEditorOpen()) HudManager.openEditor()
    }

    override fun removed() {
        super.removed()
        // Closing the editor saves every HUD's place and style.
        if (HudManager.isEditorOpen()) HudManager.closeEditor()
    }

    @Composable
    override fun compose() {
        key(generation) {
            // The theme with the hosts the main screen gives its content too: context menus, feedback.
            ProvidePolyTheme {
                // Leaving the HUD editor goes back to the main OneConfig screen; each exit constructs a new one, whose
                // Escape goes back to the game rather than into the editor again.
                HudDesignStudio {
                    Minecraft.getInstance().setScreen(null)
                    OneConfigUIScreen.openLastSession()
                }
            }
        }
    }

    companion object {
        /** Counts [forgetScene] calls: the studio is composed afresh on each. */
        private var generation by mutableIntStateOf(0)

        /** Drops the editor's composed studio, so it is built again from the HUDs registered now. */
        @JvmStatic
        fun forgetScene() {
            generation++
        }

        /** Shows the editor, unless it is the current screen already. */
        @JvmStatic
        fun show() {
            val minecraft = Minecraft.getInstance()
            if (minecraft.screen is HudEditorUIScreen) return
            LOGGER.info("Opening the HUD editor")
            minecraft.setScreen(HudEditorUIScreen())
        }
    }
}
