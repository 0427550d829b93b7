/*
 * Shows caller content in a column inside a bordered, clipped box that sits centred within
 * whatever space it is given. The surface value picks the background colour and shape from the
 * current PolyTheme. When scrolling is on, a single scroll state drives both the column and an
 * overlaid scrollbar, so the two stay in step.
 */
package org.melmevik.design.ui.components

import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isSpecified
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.theme.PolyTheme

/*
 * A panel that centres its column content inside a themed, optionally scrollable box.
 */
@ExperimentalDesignUiApi
@Composable
fun CenteredPanel(
    modifier: Modifier = Modifier,
    width: Dp = 650.dp,
    scrollable: Boolean = true,
    maxHeight: Dp = Dp.Unspecified,
    surface: CenteredPanelSurface = CenteredPanelSurface.Popup,
    contentPadding: Dp = Dp.Unspecified,
    content: @Composable ColumnScope.() -> Unit,
) {
    val theme = PolyTheme.current
    val spacing = theme.spacing
    // The same shape is used for clip, background and border, so the content, fill and outline all
    // share one outline.
    val shape = if (surface == CenteredPanelSurface.Sidebar) theme.backgroundShape else theme.shapes.large
    val background = when (surface) {
        CenteredPanelSurface.Popup -> theme.popupBackground
        CenteredPanelSurface.Card -> theme.modCardBackground
        CenteredPanelSurface.Sidebar -> theme.sidebarBackground
    }
    // An unspecified value falls back to the theme's xxl spacing, while any given value such as
    // 8.dp is used as it is.
    val padding = if (contentPadding.isSpecified) contentPadding else spacing.xxl

    // Filling the parent and then insetting by xl spacing keeps the panel off the edges of its
    // container.
    Box(
        modifier = modifier
            .fillMaxSize()
            .padding(spacing.xl),
        contentAlignment = Alignment.Center,
    ) {
        // Because widthIn comes before fillMaxWidth, the box grows to the given width at most and
        // shrinks when the parent is narrower.
        Box(
            modifier = Modifier
                .widthIn(max = width)
                .then(if (maxHeight.isSpecified) Modifier.heightIn(max = maxHeight) else Modifier)
                .fillMaxWidth()
                .clip(shape)
                .background(background, shape)
                .border(1.dp, theme.borderColor, shape),
            contentAlignment = Alignment.TopStart,
        ) {
            // The scroll state is created outside the Column so the scrollbar adapter reads the
            // same state the column scrolls with.
            val scrollState = rememberScrollState()
            // Padding is applied after verticalScroll, so it sits inside the scrolled content and
            // moves with it.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .then(if (scrollable) Modifier.verticalScroll(scrollState) else Modifier)
                    .padding(padding),
                verticalArrangement = Arrangement.spacedBy(spacing.l),
                horizontalAlignment = Alignment.Start,
                content = content,
            )
            if (scrollable) {
                // matchParentSize sizes this overlay to the panel without changing how the panel
                // is measured, so the scrollbar spans the panel's full height.
                Box(
                    modifier = Modifier.matchParentSize(),
                    contentAlignment = Alignment.TopStart,
                ) {
                    VerticalScrollbar(
                        adapter = rememberScrollbarAdapter(scrollState),
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .fillMaxHeight()
                            .padding(horizontal = spacing.xxs, vertical = spacing.m),
                    )
                }
            }
        }
    }
}
