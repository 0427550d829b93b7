package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.animation.core.EaseOutQuart
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.ui.v1.HudEditorLauncherButton
import org.melmevik.oneconfig.internal.ui.components.Icon
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.themes.UITheme

@Composable
private fun hudLauncherMods(mods: String) {
    Text(
        text = mods,
        style = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Medium, letterSpacing = 0.6.sp),
        color = Color.White,
    )
}

private fun GraphicsLayerScope.hudLauncherSideButtonSlide(intro: () -> Float, slide: Float, direction: Float) {
    val p = stage(intro(), 0.2f, 0.45f)
    val eased = EaseOutCubic.transform(p)
    alpha = eased
    // At eased 0 the button is transparent and offset by slide × direction. For example, slide 24,
    // direction -1 and eased 0.5 give -12 px.
    translationX = slide * direction * (1f - eased)
}

@Composable
private fun hudLauncherSideButton(button: HudEditorLauncherButton) {
    Icon(
        button.icon,
        color = Color.White.copy(alpha = 0.85f),
        modifier = Modifier.size(18.dp),
    )
}

/** Scales the launcher button by its current press value. */
private fun GraphicsLayerScope.launcherButtonPressScale(press: State<Float>) {
    scaleX = press.value
    scaleY = press.value
}

/**
 * Search results grouped by kind: a header item is emitted whenever the kind changes,
 * followed by one item per hit.
 */
private fun LazyListScope.islandSearchResultsItems(
    hits: MutableState<List<IslandHit>>,
    theme: UITheme,
    query: String,
    onHud: (IslandHit) -> Unit,
    onHudMod: (IslandHit) -> Unit,
    onPreset: (IslandHit) -> Unit,
    hitsQuery: MutableState<String>,
) {
    var prevKind: IslandHitKind? = null
    for (hit in islandSearchResultsHits(hits)) {
        if (hit.kind != prevKind) {
            val kind = hit.kind
            // The first header gets a smaller top gap than the ones separating later groups.
            val top = if (prevKind == null) 6.dp else 12.dp
            // Hits of one kind must be adjacent. A kind that came back after another would emit a
            // second header with the same key, and lazy list keys must be unique.
            item(key = "header:${kind.key}") { islandSearchResultsHeader(kind, theme, top) }
            prevKind = kind
        }
        val row = hit
        item(key = row.key) {
            islandSearchResultsRow(row, query, onHud, onHudMod, onPreset, hitsQuery)
        }
    }
}

/**
 * Draws the launcher button's white fill behind its content, then a one-pixel rim whose
 * alpha follows [rim].
 */
private fun ContentDrawScope.launcherButtonRim(
    shape: Shape,
    fill: Float,
    rimColor: Color,
    rim: () -> Float,
) {
    val outline = shape.createOutline(size, layoutDirection, this)
    drawOutline(outline, Color.White.copy(alpha = fill))
    // Content is drawn between the fill and the rim, so the fill stays behind it and the content
    // never covers the rim.
    drawContent()
    // Shrink the outline by the stroke width and shift it by half of it, so the stroke
    // stays fully inside the button's bounds.
    val stroke = 1.dp.toPx()
    // For example, a 100×40 px button at 2 px per dp gets a 2 px stroke and a 98×38 outline
    // shifted by 1, so the stroke's outer edge meets the bounds.
    val inset = Size(size.width - stroke, size.height - stroke)
    translate(stroke / 2f, stroke / 2f) {
        // The rim's alpha scales the colour's own alpha, so rim() of 0 hides the rim and 1 keeps
        // rimColor as given.
        drawOutline(
            shape.createOutline(inset, layoutDirection, this),
            rimColor.copy(alpha = rimColor.alpha * rim()),
            style = Stroke(stroke),
        )
    }
}

/**
 * Radial dim centred on the canvas, fading out to transparent at half of its shorter side.
 */
private fun DrawScope.hudLauncherVignette() {
    // For example, an 800×600 canvas gets a 300 px radius, and everything beyond it stays clear.
    drawRect(
        brush = Brush.radialGradient(
            0.0f to LAUNCHER_DIM,
            1.0f to Color.Transparent,
            center = center, radius = size.minDimension / 2f,
        ),
        size = size,
    )
}

private fun GraphicsLayerScope.hudLauncherFade(intro: () -> Float) {
    alpha = EaseOutCubic.transform(stage(intro(), 0f, 0.4f))
}

private fun GraphicsLayerScope.hudLauncherRise(intro: () -> Float, rise: Float) {
    val p = intro()
    val eased = EaseOutQuart.transform(p)
    // Fades in, rises by [rise] and scales up from 0.94 to full size.
    alpha = EaseOutCubic.transform(stage(p, 0f, 0.35f))
    // Offset and scale follow the full intro value, while alpha follows only its staged part. At
    // eased 0.5 the offset is rise / 2 and the scale is 0.97.
    translationY = rise * (1f - eased)
    scaleX = 0.94f + 0.06f * eased
    scaleY = 0.94f + 0.06f * eased
}
