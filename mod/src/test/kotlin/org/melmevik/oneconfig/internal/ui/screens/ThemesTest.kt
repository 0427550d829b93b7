/*
 * Drives the Themes page and the custom theme editor in an offscreen ImageComposeScene, feeding it
 * synthetic clicks and key presses and a made-up frame clock. The results are checked through
 * ThemeRegistry, CustomThemes, ThemeConfig and the saved JSON files rather than the rendered
 * pixels. The frames, click and press helpers share the time field, so each render gets a later
 * timestamp than the one before it. Each test puts polyfrostedDark back and removes the custom
 * themes it made, because the registry and the theme store are shared with other tests.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.unit.Density
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.melmevik.design.ui.host.DesignUi
import org.melmevik.design.ui.internal.themes.polyfrostedDark
import org.melmevik.oneconfig.api.config.v1.ConfigManager
import org.melmevik.oneconfig.api.config.v1.TestConfig
import org.melmevik.oneconfig.internal.ThemeConfig
import org.melmevik.oneconfig.internal.ui.themes.CustomFont
import org.melmevik.oneconfig.internal.ui.themes.CustomThemes
import org.melmevik.oneconfig.internal.ui.themes.ThemeRegistry
import org.melmevik.oneconfig.internal.ui.themes.ThemeWith
import org.melmevik.oneconfig.internal.ui.themes.customSpec

/** The Themes page: picking a built-in theme, the custom theme editor, theme codes. */
@OptIn(InternalComposeUiApi::class)
class ThemesTest {
    /**
     * Frame clock in nanoseconds shared by the helpers; it only grows, so animations see time move
     * forward.
     */
    private var time = 0L

    private fun ImageComposeScene.frames(n: Int) = repeat(n) {
        // Each frame is 50 ms (50,000,000 ns) after the last: click's three frames advance the
        // clock by 150 ms.
        time += 50_000_000L
        render(time)
        Thread.sleep(20)
    }

    private fun ImageComposeScene.click(x: Float, y: Float) {
        // The move comes first so the pointer is over the target before the press, then three
        // frames let the click take effect.
        sendPointerEvent(PointerEventType.Move, Offset(x, y))
        sendPointerEvent(PointerEventType.Press, Offset(x, y))
        sendPointerEvent(PointerEventType.Release, Offset(x, y))
        frames(3)
    }

    private fun ImageComposeScene.press(key: Key) {
        // A full down and up pair, then one frame so the UI has reacted before the next press.
        sendKeyEvent(KeyEvent(key, KeyEventType.KeyDown))
        sendKeyEvent(KeyEvent(key, KeyEventType.KeyUp))
        frames(1)
    }

    @Test
    fun `a built-in theme picked on the page becomes the UI's theme and is saved for the next start`() {
        TestConfig.configDir
        ThemeRegistry.activate(polyfrostedDark)
        val scene = ImageComposeScene(1200, 900, Density(1f)) { ThemeWith(null, false) { Themes() } }
        try {
            // Three frames lay the page out before anything is clicked.
            scene.frames(3)
            // the first row holds the Polyfrosted, PolyGlass and Minecraft cards: a click on the third one
            scene.click(990f, 40f)
            val picked = ThemeRegistry.activeTheme!!
            assertTrue(picked.name.startsWith("Minecraft"), picked.name)
            // The design kit's host must hold the same theme the registry activated.
            assertEquals(picked, DesignUi.host.activeTheme)
            assertTrue(ConfigManager.active().folder.resolve("themes.json").toFile().readText().contains(picked.name))
            // Switching away and then reloading from the stored name plays the next start.
            ThemeRegistry.activate(polyfrostedDark)
            ThemeConfig.activeTheme = picked.name
            ThemeRegistry.loadFromConfig()
            assertEquals(picked.name, ThemeRegistry.activeTheme!!.name)
        } finally {
            scene.close()
            ThemeRegistry.activate(polyfrostedDark)
        }
    }

    @Test
    fun `a custom theme made from a built-in one keeps its colour and font changes, is saved and listed`() {
        TestConfig.configDir
        val mocha = ThemeRegistry.registry.first { it.name == "Catppuccin Mocha" }
        try {
            // createCustomFrom returns whether it succeeded and makes the copy the active theme,
            // which the next line reads.
            assertTrue(createCustomFrom(mocha))
            val made = ThemeRegistry.activeTheme!!.customSpec!!
            // A copy is named after its source with " copy" appended.
            assertEquals("Catppuccin Mocha copy", made.name)
            // what the editor's name field, colour fields and font row hand on
            CustomThemes.update(made.copy(name = "Ember", background = Color(0xFF336699)).withBuiltinFont(CustomFont.MINECRAFT))
            // update changes the active theme in place, without another activate call.
            val shown = ThemeRegistry.activeTheme!!
            assertEquals(Color(0xFF336699), shown.customSpec!!.background)
            assertEquals(CustomFont.MINECRAFT, shown.customSpec!!.font)
            assertTrue(ThemeRegistry.registry.any { it.customSpec?.id == made.id })
            // Custom themes live in the internal config's folder, not in the active profile's
            // folder where themes.json is.
            val saved = ConfigManager.internal().folder.resolve("custom-themes.json").toFile().readText()
            // Colours are stored as #AARRGGBB text: Color(0xFF336699) is written as "#FF336699",
            // and the font as "minecraft".
            assertTrue("\"Ember\"" in saved && "#FF336699" in saved && "minecraft" in saved, saved)
            // the renamed theme is the one the next start opens
            assertEquals("Ember", ThemeConfig.activeTheme)
            ThemeRegistry.loadFromConfig()
            // Reloading by the new name finds the same theme, compared by id.
            assertEquals(made.id, ThemeRegistry.activeTheme!!.customSpec!!.id)
            val scene = ImageComposeScene(1200, 1400, Density(1f)) { ThemeWith(null, false) { Themes() } }
            // The page must compose and render with a custom theme in the list; the scene is
            // closed even if a frame throws.
            try { scene.frames(3) } finally { scene.close() }
        } finally {
            ThemeRegistry.activate(polyfrostedDark)
            CustomThemes.specs.toList().forEach { CustomThemes.remove(it.id) }
        }
    }

    @Test
    fun `clearing a custom theme's name in the editor saves no blank name, so the next start still finds it`() {
        TestConfig.configDir
        // The theme is made and activated before the editor is composed, so the editor edits the
        // active theme.
        val made = CustomThemes.createFrom(polyfrostedDark, "Ember")!!
        ThemeRegistry.activate(ThemeRegistry.registry.first { it.customSpec?.id == made.id })
        val scene = ImageComposeScene(1200, 1400, Density(1f)) {
            ThemeWith(null, false) { CustomThemeEditor(made, remember { mutableStateOf(null) }) }
        }
        try {
            scene.frames(3)
            // Tab focuses the name field, the editor's first field; the caret goes to its end
            scene.press(Key.Tab)
            scene.press(Key.MoveEnd)
            // One Backspace per character of "Ember", five presses, which would leave the field
            // empty.
            repeat(made.name.length) { scene.press(Key.Backspace) }
            // the last name that was not blank stays
            assertEquals("E", CustomThemes.specs.first { it.id == made.id }.name)
            // After four presses the name is "E"; the fifth would leave "", which is not saved, so
            // both the spec and the stored active name stay at "E".
            assertEquals("E", ThemeConfig.activeTheme)
        } finally {
            scene.close()
            ThemeRegistry.activate(polyfrostedDark)
            CustomThemes.specs.toList().forEach { CustomThemes.remove(it.id) }
        }
    }

    @Test
    fun `a theme code is offered for import, and a pasted text that is no theme code says so`() {
        TestConfig.configDir
        val made = CustomThemes.createFrom(polyfrostedDark, "Shared")!!
        try {
            val code = made.encode()
            // Share codes begin with "OC1.", the prefix the broken code in PagesTest also carries.
            assertTrue(code.startsWith("OC1."), code)
            // without a readable clipboard (the tests run headless) the paste finds no code
            assertEquals(EditorNotice.Message("That isn't a theme code"), pastedThemeNotice())
            val added = CustomThemes.import(code)!!
            // Importing adds a new theme with an id of its own and otherwise equal fields.
            assertEquals(made.copy(id = added.id), added)
        } finally {
            CustomThemes.specs.toList().forEach { CustomThemes.remove(it.id) }
        }
    }
}
