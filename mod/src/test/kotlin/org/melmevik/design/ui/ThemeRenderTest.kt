/*
 * Resolves a theme file that names only a style and mode, then renders the kit's components under
 * that theme in an offscreen Compose scene and checks sampled pixels. The data path runs from
 * `ThemeFile.parse` through `resolve` and `toPolyThemeData` to `ProvidePolyTheme`. The scene is
 * checked at one point: page colour first, then the popup surface after a right click opens the
 * context menu over it. The second test passes a schema-breaking file to `ThemeFile.problems` and
 * expects one message per fault.
 */
package org.melmevik.design.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.PointerButton
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.platform.LocalFontFamilyResolver
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import org.jetbrains.skia.Bitmap
import org.jetbrains.skia.Image
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.melmevik.compose.backend.PolyFontFamilies
import org.melmevik.design.tokens.Themes
import org.melmevik.design.ui.components.MenuAction
import org.melmevik.design.ui.components.Slider
import org.melmevik.design.ui.components.Switch
import org.melmevik.design.ui.components.TextButton
import org.melmevik.design.ui.components.TextField
import org.melmevik.design.ui.components.contextMenu
import org.melmevik.design.ui.host.PolyAccent
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.design.ui.theme.ProvidePolyTheme
import org.melmevik.design.ui.theme.ThemeFile

class ThemeRenderTest {
    @Test
    fun `a built-in theme from the data files dresses the kit's components`() {
        // A theme file naming only a style and mode resolves, through the rules and schema
        // resources, to that built-in's tokens.
        val resolved = ThemeFile.parse("""{"format": 1, "id": "test", "name": "Test", "style": "flat", "mode": "dark"}""").resolve()
        // The file says "flat" and "dark", and this pins the result to `Themes.DARK`'s page
        // colour, so a change in the rules or schema resources that alters that mapping fails
        // here.
        assertEquals(Themes.DARK.bgPage, resolved.color("bg.page"))
        // `failing` holds foreground/background pairs. The message lists each as "fg on bg", so a
        // failure names the offending pairs.
        assertTrue(resolved.failing.isEmpty(), resolved.failing.joinToString { "${it.foreground} on ${it.background}" })
        val theme = resolved.toPolyThemeData()

        // The scene is 360 by 400 pixels at density 1, so one dp is one pixel and the dp sizes
        // below can be read as pixel coordinates.
        val scene = ImageComposeScene(360, 400, Density(1f)) {
            // As the host provides it in every scene: the resolver that loads the bundled fonts.
            CompositionLocalProvider(LocalFontFamilyResolver provides PolyFontFamilies.resolver) {
                ProvidePolyTheme(theme) {
                    // The page background covers the whole column, so any point not covered by a
                    // component reads as `bg.page`.
                    Column(Modifier.fillMaxSize().background(PolyTheme.current.pageBackground).padding(8.dp)) {
                        TextButton("Save", {})
                        Switch(checked = true, onCheckedChange = {})
                        Slider(value = 0.5f, onValueChange = {}, modifier = Modifier.width(200.dp))
                        TextField("Text", {}, modifier = Modifier.width(200.dp))
                        // This box is the right-click target at (40, 130) below. Its vertical
                        // place depends on the heights of the four components stacked above it.
                        Box(Modifier.size(200.dp, 40.dp).contextMenu { listOf(MenuAction("Copy", {})) })
                    }
                }
            }
        }
        // `try`/`finally` closes the scene even when an assertion throws.
        try {
            // `toArgb` gives the same packed ARGB Int that `pixel` returns, so the comparisons are
            // Int against Int.
            val page = Color(resolved.color("bg.page")).toArgb()
            val first = scene.render()
            // (150, 147) is bare page before the menu opens. The same point is read again after
            // the right click and must then show the popup surface.
            assertEquals(page, first.pixel(150, 147))
            // The switch is on: its track is filled with the accent.
            assertEquals(PolyAccent.Default.color.toArgb(), first.pixel(40, 50))

            // A right click opens the context menu on the theme's popup surface.
            val at = Offset(40f, 130f)
            // Press and release both use the secondary button; the pair makes one right click.
            scene.sendPointerEvent(PointerEventType.Press, at, button = PointerButton.Secondary)
            scene.sendPointerEvent(PointerEventType.Release, at, button = PointerButton.Secondary)
            // Rendering at one second of scene time lets any opening animation of the menu run
            // before the pixel is read.
            assertEquals(theme.popupBackground.toArgb(), scene.render(1_000_000_000L).pixel(150, 147))
        } finally {
            scene.close()
        }
    }

    @Test
    fun `a theme file that breaks the schema is refused with every problem named`() {
        // Three fields break the schema: an empty name, a style outside the allowed set, and an
        // accent seed that is not a hex colour. Format, id and mode pass and add no message.
        val problems = ThemeFile.problems("""{"format": 1, "id": "x", "name": "", "style": "neon", "mode": "dark", "seeds": {"accent": "blue"}}""")
        // The comparison is on the whole list, so it fixes both the wording and the order of the
        // messages.
        assertEquals(
            listOf(
                "name: must have at least 1 character.",
                "style: \"neon\" is not one of \"flat\", \"polyglass\", \"pixel\".",
                "seeds.accent: \"blue\" must match ^#([0-9A-Fa-f]{6}|[0-9A-Fa-f]{8})$.",
            ),
            problems,
        )
    }

    /**
     * Each call copies the image into a new Skia bitmap and reads one pixel as an ARGB Int.
     */
    private fun Image.pixel(x: Int, y: Int): Int = Bitmap.makeFromImage(this).getColor(x, y)
}
