/*
 * Renders an Adventure text component as Compose text with optional hover tooltips. TextComponent
 * walks the component tree depth-first and emits one BasicText per node inside a Row. Each node's
 * styling comes from text(), which maps its colour and decorations to a SpanStyle. A node whose
 * hover event is SHOW_TEXT is wrapped in Tooltip, and the hover component is rendered by a
 * recursive TextComponent call.
 */
package org.melmevik.oneconfig.internal.ui.api

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.TooltipArea
import androidx.compose.foundation.TooltipPlacement
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextGeometricTransform
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.ComponentIteratorType
import net.kyori.adventure.text.event.HoverEvent
import net.kyori.adventure.text.format.TextDecoration
import org.melmevik.oneconfig.api.platform.v1.Platform
import org.melmevik.oneconfig.internal.ui.themes.localTheme

@Composable
public fun TextComponent(
    component: Component,
    modifier: Modifier = Modifier,
    color: Color,
    fontSize: TextUnit = 14.sp,
    lineHeight: TextUnit? = null,
    shift: BaselineShift = BaselineShift.None,
    fontWeight: FontWeight? = FontWeight.Normal,
    textAlign: TextAlign = TextAlign.Start,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
) {
    // Every visited node, parent or child, becomes a sibling in this Row, so nesting is flattened
    // into a horizontal sequence. The same modifier and style arguments are applied to each node.
    Row {
        component.iterable(ComponentIteratorType.DEPTH_FIRST).forEach {
            // The node's text is built as a lambda so it can either be drawn directly or handed to
            // Tooltip as its content.
            val c: @Composable () -> Unit = {
                BasicText(
                    text = text(it),
                    modifier = modifier,
                    style = TextStyle(
                        color = color,
                        fontSize = fontSize,
                        fontWeight = fontWeight,
                        fontFamily = localTheme.current.typography.family,
                        textAlign = textAlign,
                        lineHeight = lineHeight ?: TextStyle.Default.lineHeight
                    ),
                    overflow = overflow,
                    maxLines = maxLines
                )
            }
            val event = it.hoverEvent()
            // Only SHOW_TEXT hovers, whose value is a Component, produce a tooltip. Any other
            // action, or no hover event, falls through to plain rendering.
            val hover = if (event?.action() == HoverEvent.Action.SHOW_TEXT) event.value() as Component else null
            if (hover != null) {
                Tooltip(
                    text = {
                        TextComponent(hover, color = color)
                    },
                    modifier = modifier,
                    anchor = Alignment.TopCenter,
                    content = c
                )
            } else {
                c()
            }
        }
    }
}


@Composable
public fun text(text: Component): AnnotatedString = buildAnnotatedString {
    withStyle(
        SpanStyle(
            color = text.color()?.let { Color(it.value()).copy(alpha = 1f) } ?: Color.Unspecified,
            fontWeight =  if (text.hasDecoration(TextDecoration.BOLD)) FontWeight.Bold else null,
            // italic is emulated by skewing the glyphs horizontally
            textGeometricTransform = if (text.hasDecoration(TextDecoration.ITALIC)) TextGeometricTransform(
                1F, 0.5f
            ) else null,
            textDecoration = if (text.hasDecoration(TextDecoration.STRIKETHROUGH) || text.hasDecoration(
                    TextDecoration.UNDERLINED
                )
            ) buildList {
                if (text.hasDecoration(TextDecoration.STRIKETHROUGH)) add(
                    androidx.compose.ui.text.style.TextDecoration.LineThrough
                )

                if (text.hasDecoration(TextDecoration.UNDERLINED)) add(
                    androidx.compose.ui.text.style.TextDecoration.Underline
                )
            }.let {
                // The enclosing condition guarantees the list holds one or two decorations, so
                // both together combine into line-through plus underline.
                androidx.compose.ui.text.style.TextDecoration.combine(it)
            } else null
        )
    ) {
        // Children are stripped before resolving, so only this node's own content is appended. The
        // depth-first walk in TextComponent renders each child separately, which keeps child text
        // from appearing twice.
        append(Platform.compatibility().resolveComponent(text.children(listOf())))
    }
}

@Composable
@OptIn(ExperimentalFoundationApi::class)
public fun Tooltip(
    text: @Composable () -> Unit,
    modifier: Modifier,
    anchor: Alignment,
    alignment: Alignment = anchor,
    offset: DpOffset = DpOffset.Zero,
    content: @Composable () -> Unit
) {
    val theme = localTheme.current
    // The tooltip appears after a 200 ms hover. ComponentRect places it relative to the content's
    // bounds, and alignment defaults to the anchor.
    TooltipArea(
        delayMillis = 200,
        tooltip = {
            Box(
                modifier = modifier
                    .background(theme.popupBackground, RoundedCornerShape(8.dp))
                    .border(1.dp, theme.borderColor, RoundedCornerShape(8.dp))
                    .padding(horizontal = 12.dp, vertical = 8.dp)
            ) {
                // The caller's modifier is applied before the themed rounded background, border
                // and padding.
                text()
            }
        },
        tooltipPlacement = TooltipPlacement.ComponentRect(
            anchor = anchor,
            alignment = alignment,
            offset = offset
        ),
        content = content
    )
}
