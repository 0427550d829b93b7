/*
 * Measures and draws a multi-line text block from a spec and a text supplier. measureContent
 * splits the text into lines and sizes the node, caching by text, spec identity and font revision.
 * render draws those cached lines, with any shadow and underline beneath the main text.
 */
package org.melmevik.oneconfig.api.hud.v1

import org.melmevik.compose.layout.PolySize
import org.melmevik.compose.node.PolyNode
import org.melmevik.compose.render.FontManager
import org.melmevik.compose.render.RenderContext

private class PoppinsTextNode : PolyNode() {
    var text: () -> String = { "" }
    var spec: PoppinsTextSpec? = null

    // measure-time cache
    private var lines: List<String> = emptyList()
    private var measuredText: String? = null
    private var measuredSpec: PoppinsTextSpec? = null
    /**
     * -1 marks that nothing has been measured yet.
     */
    private var measuredFonts = -1

    override fun measureContent() {
        val s = spec ?: return
        val t = text()
        // The spec is compared by reference, so a new but equal spec still triggers a re-measure.
        if (t == measuredText && s === measuredSpec && measuredFonts == FontManager.revision) return
        measuredText = t
        measuredSpec = s
        measuredFonts = FontManager.revision

        // An empty string yields one empty line, so maxOf below always has an element.
        lines = t.lines()
        val m = s.font.getMetrics()
        // width is the widest line
        style.width = PolySize.Px(lines.maxOf { s.font.measureTextWidth(it) })
        // spacing between lines plus the ascent-to-descent height of the last line
        style.height = PolySize.Px((lines.size - 1) * m.spacing + (m.descent - m.ascent))
    }

    override fun render(ctx: RenderContext) {
        val s = spec ?: return
        // chroma colours change every frame, so the block is drawn live
        if (s.color.chroma || s.shadow?.chroma == true) {
            // Snapshots the lines and position so the live block keeps this frame's values.
            val ls = lines
            val px = x
            val py = y
            ctx.live { draw(this, s, ls, px, py) }
        } else {
            draw(ctx, s, lines, x, y)
        }
    }

    private fun draw(c: RenderContext, s: PoppinsTextSpec, lines: List<String>, x: Float, y: Float) {
        val font = s.font
        val m = font.getMetrics()
        val underlineY = m.underlinePosition
        val underlineT = m.underlineThickness
        val shadow = s.shadow
        val outline = s.outline
        for (i in lines.indices) {
            val line = lines[i]
            // Empty lines are skipped but keep their row, since i still advances the baseline.
            if (line.isEmpty()) continue
            // Row i sits i spacings below y, minus ascent; e.g. y 10, spacing 12, ascent -9 puts
            // row 1's baseline at 31.
            val baseline = y + i * m.spacing - m.ascent
            val width = font.measureTextWidth(line)
            // Full shadow outlines the text in the shadow colour and widens the underline by
            // outline on each side.
            if (shadow != null && s.fullShadow) {
                c.textOutline(line, x, baseline, shadow, font, outline)
                if (s.underline) {
                    c.line(
                        x - outline, baseline + underlineY,
                        x + width + outline, baseline + underlineY,
                        shadow, underlineT + outline * 2f,
                    )
                }
            } else if (shadow != null) {
                // Drawn before the main text so the main text paints over the offset copy.
                c.text(line, x + s.shadowX, baseline + s.shadowY, shadow, font)
                if (s.underline) {
                    c.line(
                        x + s.shadowX, baseline + s.shadowY + underlineY,
                        x + s.shadowX + width, baseline + s.shadowY + underlineY,
                        shadow, underlineT,
                    )
                }
            }
            c.text(line, x, baseline, s.color, font)
            if (s.underline) {
                c.line(x, baseline + underlineY, x + width, baseline + underlineY, s.color, underlineT)
            }
        }
    }
}
