/*
 * Lays out and paints multi-line text from a PoppinsTextSpec. measureContent splits the text into
 * lines and sets the node's pixel width and height, and keeps that result until the text, the spec
 * instance or FontManager.revision changes. render draws the stored lines directly, or inside
 * ctx.live when the text or shadow colour is chroma. Lines stay empty until measureContent has
 * run, so render draws nothing before then.
 */
package org.melmevik.oneconfig.api.hud.v1

import org.melmevik.compose.layout.PolySize
import org.melmevik.compose.node.PolyNode
import org.melmevik.compose.render.FontManager
import org.melmevik.compose.render.PolyColor
import org.melmevik.compose.render.PolyFont
import org.melmevik.compose.render.RenderContext

/**
 * Laid-out paragraph painted from a spec. Chroma colors are drawn live so they
 * stay current; measurement is recomputed only when the text, spec, or font set
 * changes.
 */
internal class PoppinsTextNode : PolyNode() {
    var text: () -> String = { "" }
    var spec: PoppinsTextSpec? = null

    private var lines: List<String> = emptyList()
    private var measuredText: String? = null
    private var measuredSpec: PoppinsTextSpec? = null
    /**
     * Font revision the current lines were measured against; -1 until the first measure.
     */
    private var measuredFonts = -1

    override fun measureContent() {
        val s = spec ?: return
        val t = text()
        // Text is compared by equality but the spec by identity, so an equal but new spec still
        // forces a remeasure.
        if (t == measuredText && s === measuredSpec && measuredFonts == FontManager.revision) return
        measuredText = t
        measuredSpec = s
        measuredFonts = FontManager.revision
        lines = t.lines()
        val metrics = s.font.metrics
        // String.lines() returns one empty line for an empty string, so maxOf always has an
        // element to read.
        style.width = PolySize.Px(lines.maxOf { s.font.measureTextWidth(it) })
        // Each line after the first adds spacing, plus one line's full ascent-to-descent extent;
        // for example, 3 lines with spacing 12, ascent -9 and descent 3 give 2*12 + 12 = 36.
        style.height = PolySize.Px((lines.size - 1) * metrics.spacing + (metrics.descent - metrics.ascent))
    }

    override fun render(ctx: RenderContext) {
        val s = spec ?: return
        val chromatic = s.color.chroma || s.shadow?.chroma == true
        if (!chromatic) {
            draw(ctx, s, lines, x, y)
        } else {
            // These locals fix the lines and position from this render call for the live block to
            // use.
            val ls = lines
            val px = x
            val py = y
            ctx.live {
                draw(this, s, ls, px, py)
            }
        }
    }

    private fun draw(ctx: RenderContext, s: PoppinsTextSpec, lines: List<String>, x: Float, y: Float) {
        val font = s.font
        val metrics = font.metrics
        val underlineY = metrics.underlinePosition
        val underlineThick = metrics.underlineThickness
        val shadowCol = s.shadow
        val outline = s.outline
        for (index in lines.indices) {
            val lineText = lines[index]
            if (lineText.isEmpty()) continue
            val baseline = y + index * metrics.spacing - metrics.ascent
            val lineW = font.measureTextWidth(lineText)
            // A full shadow outlines the glyphs and widens the underline by the outline on each
            // end. Otherwise the shadow is an offset copy.
            if (shadowCol != null && s.fullShadow) {
                ctx.textOutline(lineText, x, baseline, shadowCol, font, outline)
                if (s.underline) {
                    ctx.line(x - outline, baseline + underlineY, x + lineW + outline, baseline + underlineY, shadowCol, underlineThick + outline * 2)
                }
            } else if (shadowCol != null) {
                ctx.text(lineText, x + s.shadowX, baseline + s.shadowY, shadowCol, font)
                if (s.underline) {
                    ctx.line(x + s.shadowX, baseline + s.shadowY + underlineY, x + s.shadowX + lineW, baseline + s.shadowY + underlineY, shadowCol, underlineThick)
                }
            }
            // The main colour is drawn after the shadow so that it sits on top.
            ctx.text(lineText, x, baseline, s.color, font)
            if (s.underline) {
                ctx.line(x, baseline + underlineY, x + lineW, baseline + underlineY, s.color, underlineThick)
            }
        }
    }
}

/**
 * How a [PoppinsTextNode] paints: its face and colours, an optional shadow (offset by [shadowX]/[shadowY], or a full
 * [outline] when [fullShadow]) and underline. Compared by identity: build a new spec when anything changes.
 */
internal class PoppinsTextSpec(
    val font: PolyFont,
    val color: PolyColor,
    val shadow: PolyColor?,
    val fullShadow: Boolean,
    val outline: Float,
    val shadowX: Float,
    val shadowY: Float,
    val underline: Boolean,
)
