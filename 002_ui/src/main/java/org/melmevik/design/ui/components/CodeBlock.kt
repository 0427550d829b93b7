/*
 * Renders a selectable monospace code panel with a themed border, an optional header row and
 * optional action content. CodeBlock works out the sizing mode from height and maxHeight and
 * passes it to CodeBlockBody, which lays the text out in scroll containers with scrollbars drawn
 * over it. Actions go in the header row when there is a header; otherwise they float over the
 * body's top-right corner. CodeBlockActions lays them out the same way in both places.
 */
package org.melmevik.design.ui.components

import androidx.compose.foundation.HorizontalScrollbar
import androidx.compose.foundation.VerticalScrollbar
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.rememberScrollbarAdapter
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isSpecified
import androidx.compose.ui.unit.isUnspecified
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.theme.PolyTheme

/**
 * Sizing has three cases. A specified height fixes the block and scrolls inside it. Height
 * Dp.Unspecified with maxHeight 300.dp grows with the text up to 300dp, then scrolls. With both
 * unspecified, the block grows with the text and never scrolls vertically.
 */
@ExperimentalDesignUiApi
@Composable
public fun CodeBlock(
    text: String,
    modifier: Modifier = Modifier,
    height: Dp = 240.dp,
    maxHeight: Dp = Dp.Unspecified,
    actions: (@Composable RowScope.() -> Unit)? = null,
    header: (@Composable RowScope.() -> Unit)? = null,
    wrap: Boolean = false,
) {
    val theme = PolyTheme.current
    val spacing = theme.spacing
    val shape = theme.shapes.field
    val fitContent = height.isUnspecified
    // A fit-content block only scrolls when it has a height cap.
    val bounded = if (fitContent) maxHeight.isSpecified else true
    Column(
        modifier = modifier
            .fillMaxWidth()
            .then(if (fitContent) Modifier.heightIn(max = maxHeight) else Modifier.height(height))
            .clip(shape)
            .background(theme.componentBackground, shape)
            .border(1.dp, theme.borderColor, shape)
    ) {
        if (header != null) {
            // Header row above the code.
            Row(
                modifier = Modifier.fillMaxWidth().padding(start = spacing.l, top = spacing.m, end = spacing.l),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(spacing.m),
            ) {
                // The weighted row takes the width left after the actions, so a long header cannot
                // push them out.
                Row(
                    modifier = Modifier.weight(1f),
                    verticalAlignment = Alignment.CenterVertically,
                ) { header() }
                if (actions != null) CodeBlockActions(actions, Modifier)
            }
        }
        CodeBlockBody(
            text = text,
            wrap = wrap,
            fitContent = fitContent,
            scrolls = bounded,
            modifier = Modifier.then(if (bounded) Modifier.weight(1f, fill = !fitContent) else Modifier).fillMaxWidth(),
            actions = if (header == null) actions else null,
        )
    }
}

@Composable
private fun CodeBlockBody(
    text: String,
    wrap: Boolean,
    fitContent: Boolean,
    scrolls: Boolean,
    modifier: Modifier,
    actions: (@Composable RowScope.() -> Unit)?,
) {
    val theme = PolyTheme.current
    val spacing = theme.spacing
    val verticalState = rememberScrollState()
    val horizontalState = rememberScrollState()
    // Expand tabs to four spaces.
    val displayText = remember(text) { text.replace("\t", "    ") }

    Box(modifier = if (scrolls) modifier.smoothWheelScroll(verticalState) else modifier) {
        // Fit-content text takes its height from its content; otherwise it fills the body box.
        val contentModifier = if (fitContent) Modifier.fillMaxWidth() else Modifier.fillMaxSize()
        SelectionContainer(modifier = contentModifier) {
            LayoutText(
                text = displayText,
                style = theme.typography.mono,
                color = theme.textColor,
                modifier = contentModifier
                    .then(if (scrolls) Modifier.verticalScroll(verticalState) else Modifier)
                    .then(if (wrap) Modifier else Modifier.horizontalScroll(horizontalState))
                    .padding(spacing.l),
                softWrap = wrap,
            )
        }

        // Scrollbars overlay the text.
        Box(modifier = Modifier.matchParentSize()) {
            // The vertical bar appears only when the body scrolls; the horizontal bar appears
            // whenever lines don't wrap.
            if (scrolls) {
                VerticalScrollbar(
                    adapter = rememberScrollbarAdapter(verticalState),
                    modifier = Modifier.align(Alignment.CenterEnd)
                        .fillMaxHeight()
                        .padding(horizontal = spacing.xxs, vertical = spacing.xs),
                )
            }
            if (!wrap) {
                HorizontalScrollbar(
                    adapter = rememberScrollbarAdapter(horizontalState),
                    modifier = Modifier.align(Alignment.BottomStart)
                        .fillMaxWidth()
                        .padding(horizontal = spacing.xs, vertical = spacing.xxs),
                )
            }
        }
        // Drawn last in the Box, so the actions sit above the text and the scrollbars.
        if (actions != null) {
            CodeBlockActions(
                actions = actions,
                modifier = Modifier.align(Alignment.TopEnd).padding(spacing.s),
            )
        }
    }
}

@Composable
private fun CodeBlockActions(
    actions: @Composable RowScope.() -> Unit,
    modifier: Modifier,
) {
    // Callers set the position through modifier; this only spaces and centres the action content.
    val spacing = PolyTheme.current.spacing
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(spacing.xs),
    ) {
        actions()
    }
}
