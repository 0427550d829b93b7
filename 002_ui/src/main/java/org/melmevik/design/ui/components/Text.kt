/*
 * Renders several kinds of text (plain strings, AnnotatedString, Adventure Components and lists)
 * through the one internal StyledText composable, turning each input into an AnnotatedString
 * first. String input goes through legacyText when legacyFormatting is set and is otherwise shown
 * literally, while Component input goes through componentText. platformText lets the host replace
 * a value with its own wrapper, and AnyText then draws the result according to its runtime type.
 * It recurses into iterables and falls back to toString(). The one piece of shared state is
 * warnedTextTypes, which is filled only by that fallback.
 */
package org.melmevik.design.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorProducer
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.ComponentLike
import org.apache.logging.log4j.LogManager
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.host.DesignUi
import org.melmevik.design.ui.internal.components.StyledText
import org.melmevik.design.ui.internal.components.componentText
import org.melmevik.design.ui.internal.components.legacyText
import org.melmevik.design.ui.theme.PolyTheme
import java.util.concurrent.ConcurrentHashMap

/**
 * Named logger shared by the toString() fallback in AnyText.
 */
private val LOGGER = LogManager.getLogger("DesignUI")
/**
 * Classes already reported by AnyText's fallback. The set is concurrent, so adds from several
 * threads don't race, and nothing in this file removes entries.
 */
private val warnedTextTypes = ConcurrentHashMap.newKeySet<Class<*>>()

/**
 * Displays [text].
 *
 * This overload does not use [DesignUiHost.wrapPlatformText].
 *
 * @param legacyFormatting Whether to apply legacy formatting to the string.
 */
@ExperimentalDesignUiApi
@Composable
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    style: TextStyle = PolyTheme.typography.body,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    textAlign: TextAlign? = null,
    colorProducer: ColorProducer? = null,
    onTextLayout: ((TextLayoutResult) -> Unit)? = null,
    legacyFormatting: Boolean = true
) =
    if (legacyFormatting) {
        // With legacy formatting on, the string is converted by legacyText before drawing.
        StyledText(
            legacyText(text),
            modifier,
            color,
            style,
            maxLines,
            overflow,
            softWrap,
            textAlign,
            colorProducer,
            onTextLayout
        )
    } else {
        // Keyed on text, so the AnnotatedString is rebuilt only when the string changes. No
        // formatting is interpreted here, so every character is shown as written.
        val literal = remember(text) { AnnotatedString(text) }
        StyledText(
            literal,
            modifier,
            color,
            style,
            maxLines,
            overflow,
            softWrap,
            textAlign,
            colorProducer,
            onTextLayout
        )
    }

/**
 * Displays [text].
 */
@ExperimentalDesignUiApi
@Composable
fun Text(
    text: AnnotatedString,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    style: TextStyle = PolyTheme.typography.body,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    textAlign: TextAlign? = null,
    colorProducer: ColorProducer? = null,
    onTextLayout: ((TextLayoutResult) -> Unit)? = null
) = StyledText(text, modifier, color, style, maxLines, overflow, softWrap, textAlign, colorProducer, onTextLayout)

/**
 * Displays [text].
 */
@ExperimentalDesignUiApi
@Composable
fun Text(
    text: Component,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    style: TextStyle = PolyTheme.typography.body,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    textAlign: TextAlign? = null,
    colorProducer: ColorProducer? = null,
    onTextLayout: ((TextLayoutResult) -> Unit)? = null
) {
    // The componentText conversion is cached per Component. remember compares keys with equals, so
    // an equal Component on recomposition reuses the earlier result.
    val annotated = remember(text) { componentText(text) }
    StyledText(annotated, modifier, color, style, maxLines, overflow, softWrap, textAlign, colorProducer, onTextLayout)
}

/**
 * Displays a vertical stack of [text], one [Text] per element.
 *
 * @param legacyFormatting Whether to apply legacy formatting to each line. Forwarded to the [String] overload.
 */
@ExperimentalDesignUiApi
@Composable
fun Text(
    text: List<String>,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    style: TextStyle = PolyTheme.typography.body,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    softWrap: Boolean = true,
    textAlign: TextAlign? = null,
    colorProducer: ColorProducer? = null,
    legacyFormatting: Boolean = true
) = Column(
    modifier = modifier,
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
) {
    // Each line gets a fresh Modifier, so the caller's modifier applies only to the Column. An
    // empty list draws an empty Column.
    for (line in text) {
        // legacyFormatting must be passed by name because the String overload takes onTextLayout
        // positionally in that slot.
        Text(
            line,
            Modifier,
            color,
            style,
            maxLines,
            overflow,
            softWrap,
            textAlign,
            colorProducer,
            legacyFormatting = legacyFormatting
        )
    }
}

/**
 * Gives the [DesignUiHost] a chance to wrap [text] natively; if it returns null or throws, [text] is returned as is.
 */
fun platformText(text: Any): Any {
    // runCatching also catches a failure in reading DesignUi.host itself. getOrNull turns any
    // thrown exception into null, so the original value is used.
    val wrapped = runCatching { DesignUi.host.wrapPlatformText(text) }.getOrNull()
    return wrapped ?: text
}

/**
 * Draws [text] by its type after [platformText]; iterables are drawn as a column of their non-null elements,
 * unsupported types as their `toString()`.
 */
@Composable
private fun AnyText(
    text: Any,
    modifier: Modifier,
    color: Color,
    style: TextStyle,
    textAlign: TextAlign,
    maxLines: Int,
    overflow: TextOverflow
) {
    // platformText runs first, so the host's wrapper type decides the branch. Component is tested
    // before ComponentLike because every Component is also a ComponentLike.
    when (val wrapped = platformText(text)) {
        is String -> Text(
            wrapped,
            modifier,
            color,
            style,
            maxLines,
            overflow,
            textAlign = textAlign,
            legacyFormatting = true
        )
        is AnnotatedString -> Text(wrapped, modifier, color, style, maxLines, overflow, textAlign = textAlign)
        is Component -> Text(wrapped, modifier, color, style, maxLines, overflow, textAlign = textAlign)
        is ComponentLike -> Text(wrapped.asComponent(), modifier, color, style, maxLines, overflow, textAlign = textAlign)
        is Iterable<*> -> Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Each element goes back through AnyText, and so through platformText again. A nested
            // list therefore becomes a nested Column, and null elements are skipped.
            for (line in wrapped) {
                if (line != null) AnyText(line, Modifier, color, style, textAlign, maxLines, overflow)
            }
        }
        else -> {
            // add returns true only on the first insertion, so each class is warned about at most
            // once, even when several threads draw at the same time.
            if (warnedTextTypes.add(wrapped.javaClass)) {
                LOGGER.warn("Text does not support {}; drawing its toString() instead", wrapped.javaClass.name)
            }
            // The toString() result is drawn like any other string, with legacy formatting
            // applied.
            Text(wrapped.toString(), modifier, color, style, maxLines, overflow, textAlign = textAlign, legacyFormatting = true)
        }
    }
}
