package org.melmevik.oneconfig.api.hud.v1

import kotlin.math.roundToInt
import org.melmevik.compose.layout.PolySize
import org.melmevik.compose.mc.McFontQueue
import org.melmevik.compose.node.PolyNode
import org.melmevik.compose.render.FontManager
import org.melmevik.compose.render.PolyFont
import org.melmevik.compose.render.RenderContext

/**
 * "Run-based text" render node: renders multi-colour styled text, either as plain lines or as a
 * grid of styled cells. Runs are drawn with a [PolyFont] when the spec names a Poppins face and
 * with the Minecraft font otherwise. The measurement cache keys on the spec/text and
 * [org.melmevik.compose.render.FontManager.revision], so the [lines]/[cells] lambdas may read
 * live state each frame.
 *
 * Two content modes, checked in order at measure time:
 *  - [cells] not null: a row is a list of cells, each a list of styled runs. With
 *    [RunTextSpec.alignColumns] set, columns share a common width (the offset of column `c` is the
 *    sum of the max widths of columns `0..c-1`).
 *  - [cells] null: [lines] provides one single-cell row (a block of lines).
 *
 * Layout is done by hand here: line alignment relative to the widest line, per-column tabular
 * alignment, and the fixed `2 * scale` inter-line gap.
 */
internal class RunTextNode : PolyNode() {
  /** Content provider returning one list of runs per line. */
  var lines: () -> List<List<TextRun>> = { emptyList() }

  /** Optional content provider returning one row of cells per line. ([lines] is ignored if set.) */
  var cells: (() -> List<List<List<TextRun>>>)? = null

  /** The font/visual config. `null` renders nothing. */
  var spec: RunTextSpec? = null

  private var measuredLines: List<List<TextRun>>? = null
  private var measuredCells: List<List<List<TextRun>>>? = null
  private var measuredSpec: RunTextSpec? = null
  private var measuredFonts = -1

  private var laid: List<LaidLine> = emptyList()
  private var lineHeight: Float = 0f
  private var ascent: Float = 0f
  private var chroma: Boolean = false // any chroma colour / shadow, which forces live rendering.

  override fun measureContent() {
    val s = spec ?: return
    val cellRows = cells?.invoke()
    // When cells is set, lines is never invoked.
    val flatLines = if (cellRows == null) lines.invoke() else null
    // Lists and spec compare by value, so an unchanged result from the providers skips re-layout;
    // a FontManager.revision bump forces it.
    if (flatLines == measuredLines && cellRows == measuredCells
      && s == measuredSpec && measuredFonts == FontManager.revision) return
    measuredLines = flatLines
    measuredCells = cellRows
    measuredSpec = s
    measuredFonts = FontManager.revision

    val headline = s.poppinsName?.let { PolyFont(it, 8f * s.scale) }

    // [row][cell] -> runs.
    val rows: List<List<List<LaidRun>>> = if (cellRows != null) {
      cellRows.map { row -> row.map { cell -> cell.map { layoutRun(s, headline, it) } } }
    } else {
      (flatLines ?: emptyList()).map { line -> listOf(line.map { layoutRun(s, headline, it) }) }
    }

    // Column widths: column c is as wide as its widest cell on any row.
    val colOffsets = if (s.alignColumns) columnOffsets(rows) else null
    laid = rows.map { row ->
      var cursor = 0f
      var maxEnd = 0f
      row.forEachIndexed { c, cell ->
        cursor = colOffsets?.getOrNull(c) ?: cursor
        for (run in cell) {
          run.offset = cursor
          cursor += run.width
        }
        maxEnd = maxOf(maxEnd, cursor)
      }
      // Offsets are already absolute within the row, so cell boundaries can be dropped.
      LaidLine(row.flatten(), maxEnd)
    }

    chroma = s.color.chroma || (s.shadow?.chroma == true) || rows.any { row -> row.any { cell ->
      cell.any { it.color?.chroma == true }
    } }

    if (headline != null) {
      val fm = headline.metrics
      ascent = fm.ascent
      lineHeight = fm.descent - fm.ascent
    } else {
      ascent = 0f
      lineHeight = McFontQueue.measureBlockHeight(1, s.scale)
    }

    val n = laid.size
    style.width = PolySize.Px(laid.maxOfOrNull { it.width } ?: 0f)
    // Fixed 2*scale gap between lines, none after the last. Example: 3 lines, lineHeight 9, scale
    // 1 gives 27 + 4 = 31.
    style.height = PolySize.Px(if (n == 0) 0f else n * lineHeight + (n - 1) * 2f * s.scale)
  }

  /** Turns a single run into a measured [LaidRun], using [base] when the spec names a Poppins face. */
  private fun layoutRun(s: RunTextSpec, base: PolyFont?, run: TextRun): LaidRun {
    val txt = applyCase(run.text, s.case)
    val underline = run.underline || s.underline
    val names = s.poppinsName
    return if (base != null && names != null) {
      val italic = run.italic || s.italic
      val font = when {
        // Runs with neither flag reuse the shared base font.
        !run.bold && !italic -> base
        s.faces != null -> PolyFont(s.faces.pick(run.bold, italic), base.size)
        else -> PolyFont(poppinsVariant(names, run.bold, italic), base.size)
      }
      LaidRun(txt, run.color, font, underline, font.measureTextWidth(txt))
    } else {
      // Minecraft formatting codes carry bold, italic and underline, so the laid run's underline
      // flag is false.
      val sb = StringBuilder()
      if (run.bold || s.bold) sb.append("§l")
      if (run.italic || s.italic) sb.append("§o")
      if (underline) sb.append("§n")
      sb.append(txt)
      LaidRun(sb.toString(), run.color, null, false, McFontQueue.measureTextWidth(sb.toString(), s.scale))
    }
  }

  /** Cumulative x offset for each column: the sum of the max run-width of every prior column. */
  private fun columnOffsets(rows: List<List<List<LaidRun>>>): List<Float> {
    // No rows gives no offsets.
    val maxCols = rows.maxOfOrNull { it.size } ?: return emptyList()
    val widths = FloatArray(maxCols)
    for (row in rows) row.forEachIndexed { c, cell ->
      widths[c] = maxOf(widths[c], cell.fold(0f) { acc, r -> acc + r.width })
    }
    val offsets = ArrayList<Float>(maxCols)
    var acc = 0f
    // Example: widths [10, 20, 5] give offsets [0, 10, 30].
    for (c in 0 until maxCols) {
      offsets.add(acc)
      acc += widths[c]
    }
    return offsets
  }

  override fun render(ctx: RenderContext) {
    val s = spec ?: return
    // Copied into locals so the live block draws with this call's values rather than reading the
    // node's fields when it runs.
    val pl = laid
    val nx = x
    val ny = y
    val nw = width
    if (chroma) ctx.live { draw(this, s, pl, nx, ny, nw) } else draw(ctx, s, pl, nx, ny, nw)
  }

  private fun draw(ctx: RenderContext, s: RunTextSpec, pl: List<LaidLine>, nx: Float, ny: Float, nw: Float) {
    val pitch = lineHeight + 2f * s.scale
    pl.forEachIndexed { i, line ->
      val lx = nx + (nw - line.width) * s.lineAlign
      val topY = ny + i * pitch
      // Poppins text is positioned by baseline, so ascent is subtracted from the line top.
      // Minecraft text is positioned by its top.
      if (s.poppinsName != null) drawPoppinsLine(ctx, s, line, lx, topY - ascent) else drawMcLine(ctx, s, line, lx, topY)
    }
  }

  private fun drawPoppinsLine(ctx: RenderContext, s: RunTextSpec, line: LaidLine, lx: Float, baseline: Float) {
    // The shadow pass runs first so the main text lands on top.
    s.shadow?.let { sh ->
      for (r in line.runs) {
        val font = r.font ?: continue
        val rx = lx + r.offset
        val uy = font.metrics.underlinePosition
        val uh = font.metrics.underlineThickness
        if (s.fullShadow) {
          ctx.textOutline(r.text, rx, baseline, sh, font, s.scale)
          // The outline underline extends scale past each end and is 2*scale thicker, so it frames
          // the real underline.
          if (r.underline) ctx.line(rx - s.scale, baseline + uy, rx + r.width + s.scale, baseline + uy, sh, uh + 2f * s.scale)
        } else {
          val shX = rx + s.shadowX
          val shY = baseline + s.shadowY
          ctx.text(r.text, shX, shY, sh, font)
          if (r.underline) ctx.line(shX, shY + uy, shX + r.width, shY + uy, sh, uh)
        }
      }
    }
    for (r in line.runs) {
      val font = r.font ?: continue
      val rx = lx + r.offset
      val col = r.color ?: s.color
      ctx.text(r.text, rx, baseline, col, font)
      if (r.underline) {
        val uy = font.metrics.underlinePosition
        ctx.line(rx, baseline + uy, rx + r.width, baseline + uy, col, font.metrics.underlineThickness)
      }
    }
  }

  private fun drawMcLine(ctx: RenderContext, s: RunTextSpec, line: LaidLine, lx: Float, topY: Float) {
    val sh = s.shadow
    val m = ctx.deviceTransform()
    // Snap the line start to a whole device pixel.
    val start = if (m != null && m[0] != 0f) ((lx * m[0] + m[2]).roundToInt() - m[2]) / m[0] else lx
    for (r in line.runs) {
      val col = (r.color ?: s.color).argb
      if (sh != null && s.fullShadow) {
        ctx.mcTextOutline(r.text, start + r.offset, topY, col, sh.argb, s.scale, false, false)
      } else {
        ctx.mcText(r.text, start + r.offset, topY, col, sh != null, s.scale, false, false)
      }
    }
  }
}

/** [text] in the case of [case]: 0 as typed, 1 UPPER, 2 lower. */
internal fun applyCase(text: String, case: Int): String = when (case) {
  1 -> text.uppercase()
  2 -> text.lowercase()
  else -> text
}

/**
 * The key of the bold and/or italic face of the Poppins face [name] (a key such as `Poppins-Medium` or
 * `Poppins-LightItalic`): bold takes the bold weight (a heavier face stays), italic appends `Italic`.
 */
internal fun poppinsVariant(name: String, bold: Boolean, italic: Boolean): String {
  val upright = name.removeSuffix("Italic")
  val family = upright.substringBefore('-')
  var weight = upright.substringAfter('-', "Regular").ifEmpty { "Regular" }
  if (bold && weight != "Black" && weight != "ExtraBold") weight = "Bold"
  val wasItalic = name.endsWith("Italic")
  return when {
    !(italic || wasItalic) -> "$family-$weight"
    weight == "Regular" -> "$family-Italic"
    else -> "$family-${weight}Italic"
  }
}
