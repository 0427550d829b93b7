/*
 * Draws a platform text value in Compose by first passing it through
 * Platform.compatibility().wrapPlatformComponent and then branching on the runtime type of the
 * result. Adventure components go to TextComponent, strings go to LegacyText, iterables are
 * stacked in a Column one element at a time, and any other type falls back to its toString(). The
 * TextStyle overload sends styles whose font family differs from the theme's through FamilyText,
 * which follows the same type dispatch but draws with StyledText. asRenderText and isEmptyText
 * flatten the same values into a plain string.
 */
package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorProducer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.isSpecified
import androidx.compose.ui.unit.sp
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.ComponentLike
import org.apache.logging.log4j.LogManager
import org.apache.logging.log4j.Logger
import org.melmevik.design.ui.internal.components.LegacyText
import org.melmevik.design.ui.internal.components.StyledText
import org.melmevik.design.ui.internal.components.componentText
import org.melmevik.design.ui.internal.components.legacyText
import org.melmevik.design.ui.internal.themes.LocalTheme
import org.melmevik.oneconfig.api.platform.v1.Platform
import org.melmevik.oneconfig.internal.ui.api.TextComponent
import java.util.concurrent.ConcurrentHashMap

/**
 * Used only for the one-time warnings about unsupported text types, in both Text and FamilyText.
 */
private val LOGGER: Logger = LogManager.getLogger("OneConfig/Text-Renderer")

/**
 * Classes that have already been warned about. add() returns true only the first time a class is
 * inserted, so each unsupported class is logged once per process. The set is shared by both
 * dispatchers, is never cleared, and is concurrent so simultaneous compositions cannot
 * double-insert.
 */
private val warnedTextTypes: MutableSet<Class<*>> = ConcurrentHashMap.newKeySet()

/**
 * Renders a platform-agnostic text value.
 */
@Composable
fun Text(
    text: PlatformComponent,
    modifier: Modifier = Modifier,
    color: Color,
    fontSize: TextUnit = 14.sp,
    lineHeight: TextUnit? = null,
    shift: BaselineShift = BaselineShift.None,
    fontWeight: FontWeight? = FontWeight.Normal,
    textAlign: TextAlign = TextAlign.Start,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    colorProducer: ColorProducer? = null,
) {
    // Every branch tests the wrapped value, not the raw argument. Component is checked before
    // ComponentLike because an Adventure Component is itself a ComponentLike, so this order skips
    // a needless asComponent() call.
    when (val text = Platform.compatibility().wrapPlatformComponent(text)) {
        is Component -> TextComponent(
            text = text,
            modifier = modifier,
            color = color,
            fontSize = fontSize,
            lineHeight = lineHeight,
            shift = shift,
            fontWeight = fontWeight,
            textAlign = textAlign,
            maxLines = maxLines,
            overflow = overflow,
            colorProducer = colorProducer
        )

        is ComponentLike -> TextComponent(
            text = text.asComponent(),
            modifier = modifier,
            color = color,
            fontSize = fontSize,
            lineHeight = lineHeight,
            shift = shift,
            fontWeight = fontWeight,
            textAlign = textAlign,
            maxLines = maxLines,
            overflow = overflow,
            colorProducer = colorProducer
        )

        is String -> LegacyText(
            text = text,
            modifier = modifier,
            color = color,
            fontSize = fontSize,
            lineHeight = lineHeight,
            shift = shift,
            fontWeight = fontWeight,
            textAlign = textAlign,
            maxLines = maxLines,
            overflow = overflow,
            colorProducer = colorProducer
        )

        is Iterable<*> -> {
            // The caller's modifier is applied to the Column, and each child gets a bare Modifier
            // so that size or padding is not applied twice. maxLines applies to each element
            // separately, not to the column as a whole. Nested iterables recurse into nested
            // Columns, and an empty iterable draws an empty Column.
            Column(
                modifier = modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                for (component in text) {
                    // Null elements are skipped and take no space in the column.
                    if (component == null) continue
                    Text(
                        text = component,
                        modifier = Modifier,
                        color = color,
                        fontSize = fontSize,
                        lineHeight = lineHeight,
                        shift = shift,
                        fontWeight = fontWeight,
                        textAlign = textAlign,
                        maxLines = maxLines,
                        overflow = overflow,
                        colorProducer = colorProducer
                    )
                }
            }
        }
        else -> {
            // After logging, this re-enters Text with the string form, which passes through the
            // wrapper again before being drawn.
            if (warnedTextTypes.add(text.javaClass)) {
                LOGGER.warn("Unsupported text type {}; drawing its toString() instead", text.javaClass.name)
            }
            Text(
                text = text.toString(),
                modifier = modifier,
                color = color,
                fontSize = fontSize,
                lineHeight = lineHeight,
                shift = shift,
                fontWeight = fontWeight,
                textAlign = textAlign,
                maxLines = maxLines,
                overflow = overflow,
                colorProducer = colorProducer
            )
        }
    }
}

/**
 * DeprecationLevel.ERROR rejects new source calls to this overload, while already-compiled callers
 * that bind to this exact signature still link to it. It forwards to the main overload with no
 * color producer.
 */
@Composable
@Deprecated("This method is kept for binary compatibility purposes, please use the main overload. This overload corresponds to the initial version.", level = DeprecationLevel.ERROR)
fun Text(
    text: PlatformComponent,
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
    Text(
        text = text,
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        lineHeight = lineHeight,
        shift = shift,
        fontWeight = fontWeight,
        textAlign = textAlign,
        maxLines = maxLines,
        overflow = overflow,
        colorProducer = null
    )
}

/**
 * A String is returned unchanged, and a Component is resolved by the platform. A ComponentLike is
 * converted and then recursed on, so it is wrapped again. Everything else, including iterables,
 * yields toString() rather than being flattened element by element.
 */
fun PlatformComponent.asRenderText(): String =
    when (val text = Platform.compatibility().wrapPlatformComponent(this)) {
        is String -> text
        is Component -> Platform.compatibility().resolveComponent(text)
        is ComponentLike -> text.asComponent().asRenderText()
        else -> text.toString()
    }

/**
 * Returns true only when the resolved string has zero length. Whitespace counts as content, and an
 * empty list resolves to "[]", so it is not treated as empty.
 */
fun PlatformComponent.isEmptyText(): Boolean = asRenderText().isEmpty()

@Composable
fun Text(
    text: PlatformComponent,
    style: TextStyle,
    modifier: Modifier = Modifier,
    color: Color,
    lineHeight: TextUnit? = null,
    textAlign: TextAlign = TextAlign.Start,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
) {
    // An explicit lineHeight argument wins over the style's. An unspecified style lineHeight
    // becomes null, which the main Text receives as its own default.
    val lineHeight = lineHeight ?: style.lineHeight.takeIf { it.isSpecified }
    // A style with no weight is drawn as FontWeight.Normal, matching the main overload's default.
    val fontWeight = style.fontWeight ?: FontWeight.Normal
    val family = style.fontFamily
    // a font family other than the theme's own is drawn through the styled text path
    if (family != null && family !== LocalTheme.current.typography.family) {
        // The family check uses reference identity, so a family that is equal to the theme's but
        // is a different instance still takes this path. The new style keeps only size, weight,
        // family and line height, with a null line height replaced by
        // TextStyle.Default.lineHeight. Every other TextStyle attribute and the baseline shift are
        // dropped.
        FamilyText(
            text = text,
            style = TextStyle(
                fontSize = style.fontSize,
                fontWeight = fontWeight,
                fontFamily = family,
                baselineShift = BaselineShift.None,
                lineHeight = lineHeight ?: TextStyle.Default.lineHeight
            ),
            modifier = modifier,
            color = color,
            textAlign = textAlign,
            maxLines = maxLines,
            overflow = overflow
        )
        // Returning here keeps the text from also being drawn by the plain path below.
        return
    }
    // The theme's family, or no family at all, uses the main overload. Only the style's fontSize,
    // the resolved weight and the line height are carried over.
    Text(
        text = text,
        modifier = modifier,
        color = color,
        fontSize = style.fontSize,
        lineHeight = lineHeight,
        shift = BaselineShift.None,
        fontWeight = fontWeight,
        textAlign = textAlign,
        maxLines = maxLines,
        overflow = overflow,
        colorProducer = null
    )
}

/**
 * Mirrors the type dispatch of the main Text, but sends every leaf to StyledText. Components are
 * wrapped with componentText and strings with legacyText, and the same style is passed to each.
 */
@Composable
private fun FamilyText(
    text: PlatformComponent,
    style: TextStyle,
    modifier: Modifier,
    color: Color,
    textAlign: TextAlign,
    maxLines: Int,
    overflow: TextOverflow,
) {
    when (val text = Platform.compatibility().wrapPlatformComponent(text)) {
        is Component -> StyledText(
            componentText(text),
            modifier,
            color,
            style,
            maxLines,
            overflow,
            true,
            textAlign,
            null,
            null
        )

        is ComponentLike -> StyledText(
            componentText(text.asComponent()),
            modifier,
            color,
            style,
            maxLines,
            overflow,
            true,
            textAlign,
            null,
            null
        )

        is String -> StyledText(
            legacyText(text),
            modifier,
            color,
            style,
            maxLines,
            overflow,
            true,
            textAlign,
            null,
            null
        )

        is Iterable<*> -> {
            // The same stacking rule as the main Text: the outer modifier goes on the Column, each
            // child gets a bare Modifier, and the style is passed unchanged to every element.
            Column(
                modifier = modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                for (component in text) {
                    if (component == null) continue
                    FamilyText(
                        text = component,
                        style = style,
                        modifier = Modifier,
                        color = color,
                        textAlign = textAlign,
                        maxLines = maxLines,
                        overflow = overflow
                    )
                }
            }
        }
        else -> {
            // Because the set is shared with Text, a class already warned about on the plain path
            // is not logged again here.
            if (warnedTextTypes.add(text.javaClass)) {
                LOGGER.warn("Unsupported text type {}; drawing its toString() instead", text.javaClass.name)
            }
            FamilyText(
                text = text.toString(),
                style = style,
                modifier = modifier,
                color = color,
                textAlign = textAlign,
                maxLines = maxLines,
                overflow = overflow
            )
        }
    }
}
