package org.melmevik.oneconfig.internal.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorProducer
import androidx.compose.ui.graphics.isSpecified
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.BaselineShift
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.isUnspecified
import androidx.compose.ui.unit.sp
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.ComponentLike
import net.kyori.adventure.text.format.Style
import net.kyori.adventure.text.format.TextDecoration
import org.apache.logging.log4j.LogManager
import org.melmevik.oneconfig.api.platform.v1.Platform
import org.melmevik.oneconfig.internal.ui.api.TextComponent
import org.melmevik.oneconfig.internal.ui.themes.localTheme
import java.util.concurrent.ConcurrentHashMap
import androidx.compose.ui.text.style.TextDecoration as Decoration

private val LOGGER = LogManager.getLogger("OneConfig/Text-Renderer")

// Text types we have already warned about, so that each unsupported type is reported only once
// instead of on every recomposition.
private val warnedTextTypes = ConcurrentHashMap.newKeySet<Class<*>>()

private const val LEGACY_CHAR = '\u00A7'

// Minecraft's legacy color codes. The values are the packed 0xRRGGBB.
private val LEGACY_COLORS = mapOf(
    '0' to 0x000000, '1' to 0x0000AA, '2' to 0x00AA00, '3' to 0x00AAAA,
    '4' to 0xAA0000, '5' to 0xAA00AA, '6' to 0xFFAA00, '7' to 0xAAAAAA,
    '8' to 0x555555, '9' to 0x5555FF, 'a' to 0x55FF55, 'b' to 0x55FFFF,
    'c' to 0xFF5555, 'd' to 0xFF55FF, 'e' to 0xFFFF55, 'f' to 0xFFFFFF,
)

/**
 * Turns a piece of text of virtually any type into a flat string.
 *
 * Plain strings, adventure [Component]s and [ComponentLike]s are supported.
 *
 * @return the rendered text of this element, or `toString()` for unknown types.
 */
fun Any.asRenderText(): String {
    val unwrapped = Platform.compatibility().wrapPlatformComponent(this)
    // Order matters here, because a Component is itself a ComponentLike; checking ComponentLike
    // first would send every Component back through asComponent() and recurse.
    return when (unwrapped) {
        is String -> unwrapped
        is Component -> Platform.compatibility().resolveComponent(unwrapped)
        is ComponentLike -> unwrapped.asComponent().asRenderText()
        else -> unwrapped.toString()
    }
}

/**
 * Checks if this element of text, if passed to OneConfig theme functions, would be empty.
 *
 * Relies on [asRenderText]
 */
fun Any.isEmptyText(): Boolean = asRenderText().isEmpty()

/**
 * Parses a string of text formatted with Minecraft's legacy text formatting codes into an
 * [AnnotatedString] that Compose can render natively.
 *
 * Color codes and `§r` reset the formatting; `§l`, `§o`, `§n` and `§m` add to it. Unknown codes,
 * such as a `§` that does not form a code with the character after it, are kept verbatim.
 *
 * The `§k` obfuscation code is not supported, so it is simply ignored.
 *
 * @param baseColor the color to use once a `§r` reset (or the default state) is reached.
 */
fun parseLegacyFormatting(text: String, baseColor: Color): AnnotatedString = buildAnnotatedString {
    // Parsing starts from baseColor with every decoration off, which is the same state that §r
    // restores.
    var color = baseColor
    var bold = false
    var italic = false
    var underlined = false
    var strikethrough = false
    val pending = StringBuilder()

    fun currentStyle(): SpanStyle {
        val decorations = mutableListOf<Decoration>()
        if (underlined) decorations.add(Decoration.Underline)
        if (strikethrough) decorations.add(Decoration.LineThrough)
        return SpanStyle(
            color = color,
            fontWeight = if (bold) FontWeight.Bold else null,
            fontStyle = if (italic) FontStyle.Italic else null,
            textDecoration = if (decorations.isEmpty()) null else Decoration.combine(decorations),
        )
    }

    fun flush() {
        if (pending.isEmpty()) return
        withStyle(currentStyle()) {
            append(pending.toString())
        }
        pending.setLength(0)
    }

    var i = 0
    while (i < text.length) {
        val char = text[i]
        // A trailing § with nothing after it falls through to the plain branch and is kept as an
        // ordinary character.
        if (char == LEGACY_CHAR && i + 1 < text.length) {
            // Codes are matched case-insensitively, so §A and §a mean the same.
            val code = text[i + 1].lowercaseChar()
            val colorValue = LEGACY_COLORS[code]
            when {
                colorValue != null -> {
                    // Each flush must happen before the state changes, so that the buffered text
                    // keeps the style that was active when it was read.
                    flush()
                    // The high byte sets alpha to fully opaque; the table stores only 0xRRGGBB.
                    color = Color(0xFF000000.toInt() or colorValue)
                    // A colour code also clears bold, italic, underline and strikethrough. For
                    // example, "§l§aHi" draws "Hi" in plain green, while "§a§lHi" draws it in bold
                    // green.
                    bold = false
                    italic = false
                    underlined = false
                    strikethrough = false
                }
                code == 'l' -> {
                    flush()
                    bold = true
                }
                code == 'o' -> {
                    flush()
                    italic = true
                }
                code == 'n' -> {
                    flush()
                    underlined = true
                }
                code == 'm' -> {
                    flush()
                    strikethrough = true
                }
                code == 'r' -> {
                    flush()
                    color = baseColor
                    bold = false
                    italic = false
                    underlined = false
                    strikethrough = false
                }
                code == 'k' -> {
                    flush()
                }
                else -> {
                    // Not a formatting code, keep both characters so the caller sees what they wrote
                    pending.append(char).append(text[i + 1])
                }
            }
            // Every two-character sequence is consumed here, including unknown ones (already
            // copied to pending) and §k, which produces no output.
            i += 2
        } else {
            pending.append(char)
            i++
        }
    }
    // Text after the last code is still buffered at this point and would be lost without this
    // flush.
    flush()
}

/**
 * Draws text with a [TextStyle]
 */
@Composable
fun Text(
    text: Any,
    style: TextStyle,
    modifier: Modifier = Modifier,
    color: Color,
    lineHeight: TextUnit? = null,
    textAlign: TextAlign = TextAlign.Start,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip
) = Text(
    text = text,
    modifier = modifier,
    color = color,
    fontSize = style.fontSize,
    lineHeight = lineHeight ?: if (style.lineHeight.isUnspecified) null else style.lineHeight,
    shift = BaselineShift.None,
    fontWeight = style.fontWeight ?: FontWeight.Normal,
    textAlign = textAlign,
    maxLines = maxLines,
    overflow = overflow,
    colorProducer = null,
)

/**
 * This is the main overload that the others forward to. Strings get BasicText with the theme's
 * font family, and a null lineHeight falls back to TextStyle.Default.lineHeight.
 */
@Composable
fun Text(
    text: Any,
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
    // The same ordering applies as in asRenderText: Component must be matched before
    // ComponentLike. Platform-native text is first converted by wrapPlatformComponent so it
    // reaches one of these branches.
    when (val unwrapped = Platform.compatibility().wrapPlatformComponent(text)) {
        // Adventure components are drawn by the component renderer.
        is Component -> TextComponent(
            component = unwrapped,
            modifier = modifier,
            color = color,
            fontSize = fontSize,
            lineHeight = lineHeight,
            baselineShift = shift,
            fontWeight = fontWeight,
            textAlign = textAlign,
            maxLines = maxLines,
            overflow = overflow,
            colorProducer = colorProducer,
        )

        // Things that can turn themselves into a Component, we resolve them and draw the component
        is ComponentLike -> TextComponent(
            component = unwrapped.asComponent(),
            modifier = modifier,
            color = color,
            fontSize = fontSize,
            lineHeight = lineHeight,
            baselineShift = shift,
            fontWeight = fontWeight,
            textAlign = textAlign,
            maxLines = maxLines,
            overflow = overflow,
            colorProducer = colorProducer,
        )

        is String -> {
            // Strings can contain Minecraft formatting codes like `§a`, so we parse them into a
            // styled `AnnotatedString`. Strings without any `§` pass through untouched.
            val annotated = if (unwrapped.indexOf(LEGACY_CHAR) >= 0) {
                // The caller's color is the base, so §r returns to it rather than to the theme
                // colour.
                parseLegacyFormatting(unwrapped, color)
            } else {
                // Strings without § skip the parser entirely and render as one unstyled span.
                AnnotatedString(unwrapped)
            }
            // When colorProducer is non-null, BasicText uses it in place of the style's color.
            BasicText(
                text = annotated,
                modifier = modifier,
                style = TextStyle(
                    color = color,
                    fontSize = fontSize,
                    fontWeight = fontWeight,
                    fontFamily = localTheme.current.typography.family,
                    baselineShift = shift,
                    textAlign = textAlign,
                    lineHeight = lineHeight ?: TextStyle.Default.lineHeight,
                ),
                overflow = overflow,
                maxLines = maxLines,
                color = colorProducer,
            )
        }

        is Iterable<*> -> Column(
            modifier = modifier
        ) {
            // Each element becomes its own row in the Column, and nested iterables recurse. The
            // modifier applies only to the Column, not to the rows.
            unwrapped.forEach { child ->
                if (child == null) return@forEach
                Text(
                    text = child,
                    color = color,
                    fontSize = fontSize,
                    lineHeight = lineHeight,
                    shift = shift,
                    fontWeight = fontWeight,
                    textAlign = textAlign,
                    maxLines = maxLines,
                    overflow = overflow,
                    colorProducer = colorProducer,
                )
            }
        }

        // Unknown element type, draw its toString() instead.
        // We warn once per class so the log is not flooded.
        else -> {
            if (unwrapped != null && warnedTextTypes.add(unwrapped.javaClass)) {
                LOGGER.warn("Unsupported text type {}; drawing its toString() instead", unwrapped.javaClass.name)
            }
            Text(
                text = unwrapped.toString(),
                modifier = modifier,
                color = color,
                fontSize = fontSize,
                lineHeight = lineHeight,
                shift = shift,
                fontWeight = fontWeight,
                textAlign = textAlign,
                maxLines = maxLines,
                overflow = overflow,
                colorProducer = colorProducer,
            )
        }
    }
}

@Composable
internal fun StyledText(
    text: AnnotatedString,
    modifier: Modifier,
    color: Color,
    style: TextStyle,
    maxLines: Int,
    overflow: TextOverflow,
    softWrap: Boolean,
    textAlign: TextAlign?,
    colorProducer: ColorProducer?,
    onTextLayout: ((TextLayoutResult) -> Unit)?,
) {
    val theme = localTheme.current
    // a caller-specified color wins, then the colour already on the style, then the themed default.
    val resolvedColor = when {
        color.isSpecified -> color
        style.color.isSpecified -> style.color
        else -> theme.textColor
    }
    // Fields in the merged TextStyle override the caller's style, and null fields leave the
    // style's value in place. A null textAlign therefore keeps style.textAlign.
    BasicText(
        text = text,
        modifier = modifier,
        style = style.merge(TextStyle(
            color = resolvedColor,
            fontFamily = style.fontFamily ?: theme.typography.family,
            textAlign = textAlign ?: style.textAlign,
        )),
        maxLines = maxLines,
        overflow = overflow,
        softWrap = softWrap,
        onTextLayout = onTextLayout,
        color = colorProducer,
    )
}

/**
 * Compiles a string's `§` legacy formatting into an [AnnotatedString], leaving text without any
 * codes as a plain string.
 */
fun legacyText(text: String): AnnotatedString {
    // Using Color.Unspecified as the base means that uncoloured text and text after §r take their
    // colour from whatever style encloses this string.
    return if (text.indexOf(LEGACY_CHAR) >= 0) parseLegacyFormatting(text, Color.Unspecified)
    else AnnotatedString(text)
}

/**
 * Compiles an adventure [Component] (and its whole child tree) into an [AnnotatedString], carrying
 * per segment colour, styling and decorations.
 */
fun componentText(component: Component): AnnotatedString = buildAnnotatedString {
    // The root starts from an empty style, so its own style is used exactly as given.
    appendComponent(component, Style.empty())
}

private fun AnnotatedString.Builder.appendComponent(component: Component, inherited: Style) {
    // Component styles, unlike `TextStyle`, do not inherit on their own - we emulate that by merging
    // our own style onto the style the parent handed down, so unset fields fall back gracefully.
    val style = component.style().merge(inherited, Style.Merge.Strategy.IF_ABSENT_ON_TARGET)

    withStyle(componentSpanStyle(style)) {
        // Resolve this node without its children to plain text, then run it through the legacy
        // formatting parser so legacy codes still apply.
        append(parseLegacyFormatting(Platform.compatibility().resolveComponent(component.children(emptyList())), Color.Unspecified))
    }

    // Children come after the parent's text and receive the merged style, so a child without its
    // own colour keeps its parent's colour.
    component.children().forEach { appendComponent(it, style) }
}

// Map just the subset we can express as a `SpanStyle`: colour, bold, italic, underline and strikethrough.
private fun componentSpanStyle(style: Style): SpanStyle {
    val decorations = mutableListOf<Decoration>()
    if (style.hasDecoration(TextDecoration.UNDERLINED)) decorations.add(Decoration.Underline)
    if (style.hasDecoration(TextDecoration.STRIKETHROUGH)) decorations.add(Decoration.LineThrough)
    // TextColor.value() holds only the RGB bits, so the colour would come out fully transparent
    // without forcing alpha to 1.
    val compiledColor = style.color()?.let { Color(it.value()).copy(alpha = 1.0f) } ?: Color.Unspecified
    return SpanStyle(
        color = compiledColor,
        fontWeight = if (style.hasDecoration(TextDecoration.BOLD)) FontWeight.Bold else null,
        fontStyle = if (style.hasDecoration(TextDecoration.ITALIC)) FontStyle.Italic else null,
        textDecoration = if (decorations.isEmpty()) null else Decoration.combine(decorations),
    )
}

/**
 * DeprecationLevel.HIDDEN keeps this signature in the binary for callers that are already compiled,
 * while new source cannot call it. It forwards with no colorProducer.
 */
@Deprecated(
    "This method is kept for binary compatibility purposes, please use the main overload. " +
        "This overload corresponds to the initial version.",
    level = DeprecationLevel.HIDDEN,
)
@Composable
fun Text(
    text: Any,
    modifier: Modifier = Modifier,
    color: Color,
    fontSize: TextUnit = 14.sp,
    lineHeight: TextUnit? = null,
    shift: BaselineShift = BaselineShift.None,
    fontWeight: FontWeight? = FontWeight.Normal,
    textAlign: TextAlign = TextAlign.Start,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
) = Text(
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
    colorProducer = null,
)
