package com.example.examplemod

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import org.melmevik.oneconfig.api.config.v1.annotations.Switch
import org.melmevik.oneconfig.api.hud.v1.Category
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.clickRegion

/**
 * A text HUD: shows a greeting and how often the player clicked it (with the chat open). The H key shows and hides
 * it. Its place and style are options of the HUD, saved in config/huds/examplemod/greeting.json.
 */
class ExampleHud : Hud("greeting", "Greeting", Category.QOL) {
    @Switch(title = "Count clicks", description = "Shows how often the greeting was clicked")
    @JvmField
    var countClicks = true

    var clicks by mutableIntStateOf(0)

    init {
        x = 8f
        y = 8f
        toggleKey = KEY_H
    }

    @Composable
    override fun Content() {
        clickRegion("greeting", 0f, 0f, renderedW, renderedH) { clicks++ }
        Text(if (countClicks) "Hello! Clicked $clicks times" else "Hello!")
    }

    companion object {
        /** The H key's code. */
        const val KEY_H = 72
    }
}
