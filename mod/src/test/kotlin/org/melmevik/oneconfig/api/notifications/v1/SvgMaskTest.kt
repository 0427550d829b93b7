/*
 * Checks that SVG path data becomes flat x,y point arrays, one array per subpath, and that a whole
 * SVG is rasterized into an RGBA byte mask painted in a tint, with null for text that is not SVG.
 */
package org.melmevik.oneconfig.api.notifications.v1

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class SvgMaskTest {
    @Test
    fun `relative lines and arcs are followed to their absolute points`() {
        // From (2,2), h10 goes to (12,2), v10 to (12,12) and the absolute H2 to (2,12); z closes
        // the shape without adding a point, so the square holds four points.
        val (square, arc) = SvgMask.parsePath("m2 2h10v10H2z M0 20 a5 5 0 0 1 10 0")
        assertEquals(listOf(2f, 2f, 12f, 2f, 12f, 12f, 2f, 12f), square.toList())
        // The clockwise half circle from (0,20) to (10,20) passes over its top, (5,15).
        assertEquals(10f, arc[arc.size - 2], 1e-3f)
        assertEquals(15f, (0 until arc.size / 2).minOf { arc[it * 2 + 1] }, 1e-2f)
    }

    @Test
    fun `an icon becomes a mask of the tint, and a broken one gives no bitmap`() {
        val mask = SvgMask.rasterize("""<svg viewBox="0 0 24 24"><circle cx="12" cy="12" r="8" fill="#000"/></svg>""", 48, 0xFF22C55E.toInt())!!
        // The 48-px mask is row-major with four bytes a pixel, so pixel (24,24) starts at byte (24
        // * 48 + 24) * 4 = 4704.
        val centre = (24 * 48 + 24) * 4
        assertEquals(listOf(0x22, 0xC5, 0x5E, 0xFF), (0..3).map { mask.pixels[centre + it].toInt() and 0xFF }, "the centre (RGBA)")
        assertEquals(0, mask.pixels[3].toInt(), "the corner's alpha")
        assertNull(SvgMask.rasterize("not svg", 48))
    }
}
