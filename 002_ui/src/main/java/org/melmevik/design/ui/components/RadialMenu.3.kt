package org.melmevik.design.ui.components

import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.a11y.A11yRole
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.a11y.a11y
import org.melmevik.design.ui.theme.PolyTheme

private val DOT_SIZE = 5.dp
private val ACTIVE_DOT_WIDTH = 15.dp
private val DOT_MILLIS = 180

/**
 * Paginator dots: one dot per page, the [index]-th active (widens into an accent pill).
 * [framed] wraps the dots in the layered popup surface; [glass] is passed on to that surface.
 */
@ExperimentalDesignUiApi
@Composable
fun PageDots(
    count: Int,
    index: Int,
    modifier: Modifier = Modifier,
    framed: Boolean = false,
    glass: Boolean = true,
) {
    val theme = PolyTheme.current
    val spacing = theme.spacing
    // The label is one-based, so index 0 of 3 pages reads "Page 1 of 3".
    val label = layoutString("oneconfig.ui.radial.page", "Page %s of %s", index + 1, count)
    // Padding comes after the surface so it sits inside the frame.
    val surface = if (framed) {
        Modifier
            .layeredPopupSurface(theme.popupShape, glass, glass)
            .padding(horizontal = spacing.m, vertical = spacing.s)
    } else {
        Modifier
    }
    Row(
        modifier = modifier.then(surface).a11y(label, A11yRole.ProgressBar, null, null, null, false),
        horizontalArrangement = Arrangement.spacedBy(spacing.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A count of zero or less draws no dots, and an index outside 0 until count leaves every
        // dot inactive.
        repeat(count) { PageDot(active = it == index) }
    }
}

@Composable
private fun PageDot(active: Boolean) {
    val theme = PolyTheme.current
    // Only the width animates, 5dp to 15dp over 180 ms; the fixed 5dp height turns the active dot
    // into a pill.
    val width by Motion.animateDpAsState(
        if (active) ACTIVE_DOT_WIDTH else DOT_SIZE,
        tween(DOT_MILLIS),
        "pageDot",
    )
    val dim = theme.textColorSecondary
    // Inactive dots scale the secondary text alpha by the disabled alpha rather than replacing it.
    Box(
        Modifier
            .width(width)
            .height(DOT_SIZE)
            .clip(theme.shapes.pill)
            .background(if (active) PolyTheme.accent else dim.copy(alpha = dim.alpha * theme.disabledAlpha)),
    )
}
