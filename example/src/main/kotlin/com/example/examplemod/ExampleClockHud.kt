package com.example.examplemod

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.delay
import org.melmevik.oneconfig.api.hud.v1.Category
import org.melmevik.oneconfig.api.hud.v1.Hud

/**
 * A second text HUD: the time of day. With the greeting it makes the example's HUD preset "Greeting and clock",
 * which the HUD editor's library adds as a group. Saved in config/huds/examplemod/clock.json.
 */
class ExampleClockHud : Hud("clock", "Clock", Category.QOL) {
    init {
        x = 8f
        y = 28f
    }

    @Composable
    override fun Content() {
        var now by remember { mutableStateOf(LocalTime.now()) }
        LaunchedEffect(Unit) {
            while (true) {
                delay(1000)
                now = LocalTime.now()
            }
        }
        Text(now.format(FORMAT))
    }

    private companion object {
        val FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss")
    }
}
