/*
 * Turns an Adventure Component tree into a Compose AnnotatedString drawn with BasicText, and picks
 * a TooltipPlacement from alignment biases. TextComponent starts the walk with an empty inherited
 * style. For each node, appendComponent merges the node's style over its parent's, opens a span
 * for that style, appends the node's own text with legacy codes parsed, closes the span, and then
 * recurses into the children with the merged style. Tooltip wraps the text in a Box and passes
 * TooltipBox the placement worked out by tooltipPlacement.
 */
package org.melmevik.oneconfig.internal.ui.api

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorProducer
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.format.Style
import net.kyori.adventure.text.format.TextDecoration
import org.melmevik.oneconfig.api.platform.v1.Platform
import org.melmevik.oneconfig.api.ui.v1.components.TooltipBox
import org.melmevik.oneconfig.api.ui.v1.components.TooltipPlacement
import org.melmevik.oneconfig.internal.ui.components.parseLegacyFormatting
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

/**
 * Renders an Adventure [Component], applying its styles and Minecraft's legacy `§` format codes.
 */
@Composable
fun TextComponent(
    component: Component,
    modifier: Modifier = Modifier,
    color: Color,
    fontSize: TextUnit = 14.sp,
    lineHeight: TextUnit? = null,
    baselineShift: BaselineShift = BaselineShift.None,
    fontWeight: FontWeight? = FontWeight.Normal,
    textAlign: TextAlign = TextAlign.Start,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    colorProducer: ColorProducer? = null
) {
    // The root inherits nothing, so the base color, size and family come from the TextStyle below,
    // and each span overrides only the fields it sets.
    val annotatedString = buildAnnotatedString {
        appendComponent(component, Style.empty())
    }
    val family = LocalTheme.current.typography.family

    // When colorProducer is non-null, it is handed to BasicText's color parameter in addition to
    // the style color.
    BasicText(
        text = annotatedString,
        modifier = modifier,
        style = TextStyle(
            color = color,
            fontSize = fontSize,
            fontWeight = fontWeight,
            fontFamily = family,
            textAlign = textAlign,
            lineHeight = lineHeight ?: TextStyle.Default.lineHeight,
        ),
        overflow = overflow,
        maxLines = maxLines,
        color = colorProducer
    )
}

private fun AnnotatedString.Builder.appendComponent(component: Component, inherited: Style) {
    // With IF_ABSENT_ON_TARGET, the node's own values win and the parent's only fill gaps: a blue
    // child of a bold red parent renders blue and bold.
    val style = component.style().merge(inherited, Style.Merge.Strategy.IF_ABSENT_ON_TARGET)
    // pushStyle returns the stack index, and pop(range) closes exactly this span.
    val range = pushStyle(style.spanStyle())
    // The finally block keeps push and pop paired even if resolving or parsing throws, so later
    // appends don't pick up this span.
    try {
        // Stripping the children resolves only this node's own content, since the children are
        // appended separately below.
        append(parseLegacyFormatting(Platform.compatibility().resolveComponent(component.children(emptyList())), Color.Unspecified))
    } finally {
        pop(range)
    }
    // The children are appended after the pop, outside this span, so they get the parent's
    // formatting only through the merged style passed down.
    for (child in component.children()) {
        appendComponent(child, style)
    }
}

@Suppress("DEPRECATION")
private fun Style.spanStyle(): SpanStyle {
    // Adventure's value() is a packed RGB int with no alpha byte, so without the copy Color(Int)
    // would read alpha as zero and the text would be transparent.
    val color = this.color()?.value()?.let { Color(it).copy(alpha = 1f) } ?: Color.Unspecified
    val fontStyle = if (hasDecoration(TextDecoration.ITALIC)) FontStyle.Italic else null
    // If both decorations are set, combine draws both lines.
    val textDecoration = if (hasDecoration(TextDecoration.STRIKETHROUGH) || hasDecoration(TextDecoration.UNDERLINED)) {
        androidx.compose.ui.text.style.TextDecoration.combine(buildList {
            if (hasDecoration(TextDecoration.STRIKETHROUGH)) add(androidx.compose.ui.text.style.TextDecoration.LineThrough)
            if (hasDecoration(TextDecoration.UNDERLINED)) add(androidx.compose.ui.text.style.TextDecoration.Underline)
        })
    } else null
    // Null fields leave the value from the outer span or base style in effect.
    val fontWeight = if (hasDecoration(TextDecoration.BOLD)) FontWeight.Bold else null
    return SpanStyle(
        color = color,
        fontWeight = fontWeight,
        fontStyle = fontStyle,
        textDecoration = textDecoration,
    )
}

/**
 * Creates a [TooltipBox] with a container for the [text] with [modifier]s.
 *
 * The [anchor] and [alignment] just help to figure out the correct [TooltipPlacement].
 */
@Composable
fun Tooltip(
    text: @Composable () -> Unit,
    modifier: Modifier,
    anchor: Alignment,
    alignment: Alignment? = anchor,
    offset: DpOffset = DpOffset.Zero,
    content: @Composable () -> Unit
) {
    TooltipBox(
        tooltip = {
            Box(modifier = modifier) {
                text()
            }
        },
        placement = tooltipPlacement(anchor, alignment),
        offset = offset,
        content = content,
    )
}

private fun tooltipPlacement(anchor: Alignment, alignment: Alignment?): TooltipPlacement {
    // Only a negative vertical bias, meaning above center, counts as above, and an anchor that
    // isn't a BiasAlignment defaults to below. For example, TopStart has a vertical bias of -1.
    val above = ((anchor as? BiasAlignment)?.verticalBias ?: 1f) < 0f
    val hb = (alignment as? BiasAlignment)?.horizontalBias ?: 0f
    // With anchor TopStart and the default alignment, above is true and hb is -1, so the result is
    // AboveStart. A non-bias alignment gives hb 0, so the tooltip is centered.
    return when {
        above && hb < 0f -> TooltipPlacement.AboveStart
        above && hb > 0f -> TooltipPlacement.AboveEnd
        above -> TooltipPlacement.AboveCenter
        hb < 0f -> TooltipPlacement.BelowStart
        hb > 0f -> TooltipPlacement.BelowEnd
        else -> TooltipPlacement.BelowCenter
    }
}
