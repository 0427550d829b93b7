/*
 * Two small decorative layout composables, both coloured from PolyTheme.current: a chevron whose
 * angle animates between two rotations, and a one-pixel-thick divider. The chevron feeds
 * Motion.animateFloatAsState into a graphicsLayer rotation, and the divider sizes and paints a
 * content-less Box.
 */
package org.melmevik.design.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.theme.PolyTheme

/**
 * Rotation in degrees applied through rotationZ while collapsed.
 */
private val CHEVRON_COLLAPSED = 90f

private val CHEVRON_EXPANDED = 180f

/**
 * Chevron that rotates with [expanded]. Points right when [expanded] is `false`, down when
 * it's `true`. Rotation runs through [graphicsLayer] on a plain [Icon]. Purely decorative for a11y.
 */
@ExperimentalDesignUiApi
@Composable
fun SectionChevron(
    expanded: Boolean,
    modifier: Modifier = Modifier,
) {
    // The target flips with expanded and the value animates toward it from wherever it currently
    // is.
    val rotation by Motion.animateFloatAsState(
        if (expanded) CHEVRON_EXPANDED else CHEVRON_COLLAPSED,
        Motion.tweenSpec(),
        "sectionHeaderChevron",
    )
    // Reading rotation inside the graphicsLayer lambda means that each animation frame updates
    // only the layer's rotation, not the whole composable.
    Icon(
        "up",
        null,
        modifier
            .size(SectionHeaderDefaults.chevronSize)
            .graphicsLayer { rotationZ = rotation },
        PolyTheme.current.textColorSecondary,
    )
}

/**
 * A 1.dp hairline rule between layout regions, horizontal by default or vertical when
 * [vertical] is `true`.
 */
@ExperimentalDesignUiApi
@Composable
fun Divider(
    modifier: Modifier = Modifier,
    vertical: Boolean = false,
) {
    val t = PolyTheme.current
    // The caller's modifier comes first, so its padding or weight applies before the divider fills
    // the long axis and fixes its 1.dp thickness.
    val base = if (vertical) {
        modifier
            .fillMaxHeight()
            .width(1.dp)
            .background(t.borderColor)
    } else {
        modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(t.borderColor)
    }
    // The Box has no content, so only the sized background strip is drawn.
    Box(base)
}
