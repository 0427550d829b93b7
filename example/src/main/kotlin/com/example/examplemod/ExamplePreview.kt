package com.example.examplemod

import net.minecraft.client.gui.GuiGraphicsExtractor
import org.melmevik.oneconfig.api.ui.v1.platform.ConfigPreview

/**
 * The settings page's preview of the example's greeting: its text on a bar of the highlight colour (grey while the
 * mod is off), with a dot running along it at the configured speed.
 */
class ExamplePreview(private val config: ExampleConfig) : ConfigPreview {
    override fun render(graphics: GuiGraphicsExtractor, width: Int, height: Int, mouseX: Int, mouseY: Int, partialTick: Float) {
        graphics.fill(0, 0, width, height, 0xFF1E2228.toInt())
        val top = height / 2 - 10
        graphics.fill(6, top, width - 6, top + 20, if (config.enabled) config.highlight.argb else 0xFF5A5A5A.toInt())
        graphics.drawCenteredString(config.greeting, width / 2, top + 6, 0xFFFFFFFF.toInt())
        val travel = (width - 16).coerceAtLeast(1)
        val x = 8 + ((System.currentTimeMillis() / 1000.0 * config.speed * 20).toLong() % travel).toInt()
        graphics.fill(x - 2, top + 24, x + 2, top + 28, 0xFFFFFFFF.toInt())
    }
}
