// Replaces the render library org.melmevik.compose (not in the tree, not served): the renderer that draws
// shapes, shadows, text, images and frosted backdrops. Here it hands every call on to a Skia canvas.
package org.melmevik.compose.render

import org.jetbrains.skia.BlendMode
import org.jetbrains.skia.Canvas
import org.jetbrains.skia.ClipMode
import org.jetbrains.skia.FilterTileMode
import org.jetbrains.skia.ImageFilter
import org.jetbrains.skia.MaskFilter
import org.jetbrains.skia.FilterBlurMode
import org.jetbrains.skia.Paint
import org.jetbrains.skia.PaintMode
import org.jetbrains.skia.RRect
import org.jetbrains.skia.Rect

open class PolyRenderer(open val canvas: Canvas) {
    fun save() {
        canvas.save()
    }

    fun restore() {
        canvas.restore()
    }

    fun translate(x: Float, y: Float) {
        canvas.translate(x, y)
    }

    fun scale(x: Float, y: Float) {
        canvas.scale(x, y)
    }

    fun clipRect(x: Float, y: Float, width: Float, height: Float) {
        canvas.clipRect(Rect.makeXYWH(x, y, width, height), ClipMode.INTERSECT, true)
    }

    fun clipRRect(x: Float, y: Float, width: Float, height: Float, radius: Float) {
        canvas.clipRRect(rrect(x, y, width, height, radius), ClipMode.INTERSECT, true)
    }

    fun rect(x: Float, y: Float, width: Float, height: Float, argb: Int, radius: Float = 0f) {
        canvas.drawRRect(rrect(x, y, width, height, radius), fill(argb))
    }

    fun rectOutline(x: Float, y: Float, width: Float, height: Float, argb: Int, radius: Float, thickness: Float) {
        val inset = thickness / 2f
        canvas.drawRRect(
            rrect(x + inset, y + inset, width - thickness, height - thickness, (radius - inset).coerceAtLeast(0f)),
            fill(argb).apply { mode = PaintMode.STROKE; strokeWidth = thickness },
        )
    }

    fun rectStroke(x: Float, y: Float, width: Float, height: Float, argb: Int, thickness: Float, radius: Float = 0f) =
        rectOutline(x, y, width, height, argb, radius, thickness)

    fun line(x1: Float, y1: Float, x2: Float, y2: Float, argb: Int, thickness: Float) {
        canvas.drawLine(x1, y1, x2, y2, fill(argb).apply { strokeWidth = thickness })
    }

    /** Draws [text] with [font], its baseline starting at ([x], [y]). */
    fun text(text: String, x: Float, y: Float, argb: Int, font: PolyFont) {
        canvas.drawString(text, x, y, font.skia, fill(argb))
    }

    /** [text] with an outline of [outline] px in [argb] around every glyph (the text itself in the same colour). */
    fun textOutline(text: String, x: Float, y: Float, argb: Int, font: PolyFont, outline: Float) {
        val paint = fill(argb).apply {
            mode = PaintMode.STROKE_AND_FILL
            strokeWidth = outline * 2f
            strokeJoin = org.jetbrains.skia.PaintStrokeJoin.ROUND
        }
        canvas.drawString(text, x, y, font.skia, paint)
    }

    /** Draws [bitmap] into the box ([x], [y], [width], [height]). */
    fun image(bitmap: PolyBitmap, x: Float, y: Float, width: Float, height: Float) {
        canvas.drawImageRect(PolyImages.skia(bitmap), Rect.makeXYWH(x, y, width, height), Paint())
    }

    /** Draws what lies under the box, blurred (a frosted backdrop), at [alpha]. */
    fun backdrop(x: Float, y: Float, width: Float, height: Float, alpha: Float) {
        val bounds = Rect.makeXYWH(x, y, width, height)
        val blur = ImageFilter.makeBlur(BACKDROP_SIGMA, BACKDROP_SIGMA, FilterTileMode.CLAMP)
        canvas.saveLayer(Canvas.SaveLayerRec(bounds, Paint().apply { this.alpha = (alpha.coerceIn(0f, 1f) * 255).toInt() }, blur))
        canvas.restore()
    }

    /** A drop shadow of the rounded box ([left], [top], [width], [height], [radius]). */
    fun shadow(left: Float, top: Float, width: Float, height: Float, radius: Float, shadow: PolyShadow) {
        val s = shadow.spread
        val paint = fill(shadow.color.argb)
        if (shadow.blur > 0f) paint.maskFilter = MaskFilter.makeBlur(FilterBlurMode.NORMAL, shadow.blur / 2f)
        canvas.drawRRect(rrect(left + shadow.offsetX - s, top + shadow.offsetY - s, width + s * 2, height + s * 2, radius + s), paint)
    }

    /** [shadow], leaving the rounded box of the hole clear. */
    fun shadowWithHole(
        left: Float, top: Float, width: Float, height: Float, radius: Float, shadow: PolyShadow,
        holeLeft: Float, holeTop: Float, holeWidth: Float, holeHeight: Float, holeRadius: Float,
    ) {
        canvas.save()
        canvas.clipRRect(rrect(holeLeft, holeTop, holeWidth, holeHeight, holeRadius), ClipMode.DIFFERENCE, true)
        shadow(left, top, width, height, radius, shadow)
        canvas.restore()
    }

    /** Runs [draw] in the live pass (drawn each frame, not cached); here every pass is live. */
    open fun live(draw: (PolyRenderer) -> Unit) = draw(this)

    /** [live] for the box ([x], [y], [width], [height]), cached elsewhere while [key] stays the same; here drawn each frame. */
    open fun live(x: Float, y: Float, width: Float, height: Float, key: () -> Int, draw: (PolyRenderer) -> Unit) = draw(this)

    /** The canvas's current local-to-device transform as a 3x3 row-major matrix (scale x, skew x, translate x, ...). */
    fun deviceTransform(): FloatArray = canvas.localToDeviceAsMatrix33.mat

    protected fun rrect(x: Float, y: Float, width: Float, height: Float, radius: Float): RRect =
        RRect.makeXYWH(x, y, width.coerceAtLeast(0f), height.coerceAtLeast(0f), radius.coerceIn(0f, minOf(width, height).coerceAtLeast(0f) / 2f))

    protected fun fill(argb: Int): Paint = Paint().apply {
        color = argb
        isAntiAlias = true
        blendMode = BlendMode.SRC_OVER
    }

    private companion object {
        const val BACKDROP_SIGMA = 12f
    }
}
