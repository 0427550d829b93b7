/*
 * Provides Compose text composables for plain strings, AnnotatedString, Adventure components and
 * lists of strings. Each public overload passes its arguments straight to the Text of the same
 * shape in org.melmevik.design.ui.components. The four hidden overloads take an untyped value plus
 * older styling parameters, fold those into a copy of the theme's body style and hand off to
 * AnyText. AnyText lets the design host wrap the value first. It then dispatches on the runtime
 * type back into the public overloads, lays out iterables as a column of lines, and falls back to
 * toString() with a warning logged once per class.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorProducer
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.ComponentLike
import org.apache.logging.log4j.LogManager
import org.melmevik.design.ui.host.DesignUi
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme
import java.util.concurrent.ConcurrentHashMap

/**
 * Logger used only for the unsupported-type warning in AnyText.
 */
private val LOGGER = LogManager.getLogger("OneConfig/UI")
/**
 * Thread-safe set of classes already warned about; it is never cleared, so each class is
 * remembered for the life of the process.
 */
private val warnedTextTypes = ConcurrentHashMap.newKeySet<Class<*>>()

/**
 * Forwards every argument positionally, so the order here must match the target's parameter list;
 * swapping two parameters of the same type, such as softWrap and another Boolean, would still
 * compile but pass the wrong values.
 */
@OptIn(ExperimentalOneConfigUiApi::class)
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.Text. This will be removed in a later release.",
    ReplaceWith(
        "Text(text = text, modifier = modifier, color = color, style = style, maxLines = maxLines, overflow = overflow, softWrap = softWrap, textAlign = textAlign, colorProducer = colorProducer, onTextLayout = onTextLayout, legacyFormatting = legacyFormatting)",
        "org.melmevik.design.ui.components.Text",
    ),
)
@ExperimentalOneConfigUiApi
@Composable
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    style: TextStyle = OneConfigTheme.typography.body,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    textAlign: TextAlign? = null,
    colorProducer: ColorProducer? = null,
    onTextLayout: ((TextLayoutResult) -> Unit)? = null,
    legacyFormatting: Boolean = true,
) {
    org.melmevik.design.ui.components.Text(
        text,
        modifier,
        color,
        style,
        maxLines,
        overflow,
        softWrap,
        textAlign,
        colorProducer,
        onTextLayout,
        legacyFormatting,
    )
}

/**
 * Same forwarding as the String overload, except that no legacyFormatting argument is passed for
 * annotated text.
 */
@OptIn(ExperimentalOneConfigUiApi::class)
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.Text. This will be removed in a later release.",
    ReplaceWith(
        "Text(text = text, modifier = modifier, color = color, style = style, maxLines = maxLines, overflow = overflow, softWrap = softWrap, textAlign = textAlign, colorProducer = colorProducer, onTextLayout = onTextLayout)",
        "org.melmevik.design.ui.components.Text",
    ),
)
@ExperimentalOneConfigUiApi
@Composable
fun Text(
    text: AnnotatedString,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    style: TextStyle = OneConfigTheme.typography.body,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    textAlign: TextAlign? = null,
    colorProducer: ColorProducer? = null,
    onTextLayout: ((TextLayoutResult) -> Unit)? = null,
) {
    org.melmevik.design.ui.components.Text(
        text,
        modifier,
        color,
        style,
        maxLines,
        overflow,
        softWrap,
        textAlign,
        colorProducer,
        onTextLayout,
    )
}

/**
 * Adventure Component variant; AnyText also reaches it for ComponentLike values after converting
 * them with asComponent().
 */
@OptIn(ExperimentalOneConfigUiApi::class)
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.Text. This will be removed in a later release.",
    ReplaceWith(
        "Text(text = text, modifier = modifier, color = color, style = style, maxLines = maxLines, overflow = overflow, softWrap = softWrap, textAlign = textAlign, colorProducer = colorProducer, onTextLayout = onTextLayout)",
        "org.melmevik.design.ui.components.Text",
    ),
)
@ExperimentalOneConfigUiApi
@Composable
fun Text(
    text: Component,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    style: TextStyle = OneConfigTheme.typography.body,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    textAlign: TextAlign? = null,
    colorProducer: ColorProducer? = null,
    onTextLayout: ((TextLayoutResult) -> Unit)? = null,
) {
    org.melmevik.design.ui.components.Text(
        text,
        modifier,
        color,
        style,
        maxLines,
        overflow,
        softWrap,
        textAlign,
        colorProducer,
        onTextLayout,
    )
}

/**
 * Multi-line variant: it has no onTextLayout parameter and passes legacyFormatting as the last
 * positional argument instead.
 */
@OptIn(ExperimentalOneConfigUiApi::class)
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.Text. This will be removed in a later release.",
    ReplaceWith(
        "Text(text = text, modifier = modifier, color = color, style = style, maxLines = maxLines, overflow = overflow, softWrap = softWrap, textAlign = textAlign, colorProducer = colorProducer, legacyFormatting = legacyFormatting)",
        "org.melmevik.design.ui.components.Text",
    ),
)
@ExperimentalOneConfigUiApi
@Composable
fun Text(
    text: List<String>,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    style: TextStyle = OneConfigTheme.typography.body,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    textAlign: TextAlign? = null,
    colorProducer: ColorProducer? = null,
    legacyFormatting: Boolean = true,
) {
    org.melmevik.design.ui.components.Text(
        text,
        modifier,
        color,
        style,
        maxLines,
        overflow,
        softWrap,
        textAlign,
        colorProducer,
        legacyFormatting,
    )
}

/**
 * HIDDEN keeps this overload in the compiled output so that callers built against it still link,
 * while source code can no longer resolve it.
 */
@Deprecated("Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
@OptIn(ExperimentalOneConfigUiApi::class)
@ExperimentalOneConfigUiApi
@Composable
fun Text(
    text: Any,
    modifier: Modifier,
    color: Color,
    fontSize: TextUnit,
    lineHeight: TextUnit?,
    shift: BaselineShift,
    fontWeight: FontWeight,
    textAlign: TextAlign,
    maxLines: Int,
    overflow: TextOverflow,
) {
    // A null lineHeight becomes TextUnit.Unspecified, overriding the body style's own line height;
    // for example fontSize 12.sp with lineHeight null gives the body style at 12.sp with no fixed
    // line height.
    AnyText(
        text,
        modifier,
        color,
        OneConfigTheme.typography.body.copy(
            fontSize = fontSize,
            fontWeight = fontWeight,
            baselineShift = shift,
            lineHeight = lineHeight ?: TextUnit.Unspecified,
        ),
        textAlign,
        maxLines,
        overflow,
    )
}

/**
 * Shortest form: on top of the body style it fixes 14.sp, normal weight, start alignment,
 * unlimited lines and clipping.
 */
@Deprecated("Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
@OptIn(ExperimentalOneConfigUiApi::class)
@ExperimentalOneConfigUiApi
@Composable
fun Text(
    text: Any,
    modifier: Modifier,
    color: Color,
) {
    AnyText(
        text,
        modifier,
        color,
        OneConfigTheme.typography.body.copy(fontSize = 14.sp, fontWeight = FontWeight.Normal),
        TextAlign.Start,
        Int.MAX_VALUE,
        TextOverflow.Clip,
    )
}

/**
 * Like the three-argument form but with a caller-chosen size; weight is still forced to normal.
 */
@Deprecated("Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
@OptIn(ExperimentalOneConfigUiApi::class)
@ExperimentalOneConfigUiApi
@Composable
fun Text(
    text: Any,
    modifier: Modifier,
    color: Color,
    fontSize: TextUnit,
) {
    AnyText(
        text,
        modifier,
        color,
        OneConfigTheme.typography.body.copy(fontSize = fontSize, fontWeight = FontWeight.Normal),
        TextAlign.Start,
        Int.MAX_VALUE,
        TextOverflow.Clip,
    )
}

/**
 * Caller supplies size and weight; alignment, line limit and overflow use the same fixed values as
 * the shorter forms.
 */
@Deprecated("Kept for binary compatibility", level = DeprecationLevel.HIDDEN)
@OptIn(ExperimentalOneConfigUiApi::class)
@ExperimentalOneConfigUiApi
@Composable
fun Text(
    text: Any,
    modifier: Modifier,
    color: Color,
    fontSize: TextUnit,
    fontWeight: FontWeight,
) {
    AnyText(
        text,
        modifier,
        color,
        OneConfigTheme.typography.body.copy(fontSize = fontSize, fontWeight = fontWeight),
        TextAlign.Start,
        Int.MAX_VALUE,
        TextOverflow.Clip,
    )
}

/**
 * Draws a value whose type is only known at runtime; unlike the public overloads, textAlign here
 * is never null because every caller passes a concrete alignment.
 */
@OptIn(ExperimentalOneConfigUiApi::class)
@Composable
private fun AnyText(
    text: Any,
    modifier: Modifier,
    color: Color,
    style: TextStyle,
    textAlign: TextAlign,
    maxLines: Int,
    overflow: TextOverflow,
) {
    // Falls back to the raw value when the host can't wrap it
    val wrapped = runCatching { DesignUi.host.wrapPlatformText(text) }.getOrNull() ?: text

    // Component is tested before ComponentLike because a Component is itself ComponentLike and
    // needs no conversion. String values go to the String overload, which applies its default
    // legacyFormatting of true. Types matched by no branch end up in else.
    when (wrapped) {
        is String -> Text(wrapped, modifier, color, style, maxLines, overflow, textAlign = textAlign)
        is AnnotatedString -> Text(wrapped, modifier, color, style, maxLines, overflow, textAlign = textAlign)
        is Component -> Text(wrapped, modifier, color, style, maxLines, overflow, textAlign = textAlign)
        is ComponentLike -> Text(wrapped.asComponent(), modifier, color, style, maxLines, overflow, textAlign = textAlign)
        is Iterable<*> -> Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Each element recurses through AnyText, so the host wraps it again and nested
            // iterables become nested columns. Null elements are skipped. Elements get a bare
            // Modifier because the caller's modifier is already on the Column. maxLines limits
            // each line separately, not the block: listOf("a", null, listOf("b", "c")) draws "a"
            // followed by an inner column of "b" and "c".
            wrapped.forEach { line ->
                if (line != null) AnyText(line, Modifier, color, style, textAlign, maxLines, overflow)
            }
        }
        else -> {
            // add returns true only for the first insertion of a class, so even simultaneous first
            // hits from two threads log a single warning.
            if (warnedTextTypes.add(wrapped.javaClass)) {
                // The class name is passed as a parameter rather than concatenated, so log4j
                // formats the message only if the warning is actually emitted.
                LOGGER.warn("Text does not support {}; drawing its toString() instead", wrapped.javaClass.name)
            }
            // The value is still drawn, as its toString() text through the String overload with
            // the same style and limits.
            Text(wrapped.toString(), modifier, color, style, maxLines, overflow, textAlign = textAlign)
        }
    }
}
