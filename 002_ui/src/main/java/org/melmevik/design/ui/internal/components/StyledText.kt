package org.melmevik.design.ui.internal.components

import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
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
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.format.Style
import net.kyori.adventure.text.format.TextDecoration
import org.melmevik.design.ui.host.DesignUi
import org.melmevik.design.ui.theme.PolyTheme
import androidx.compose.ui.text.style.TextDecoration as Decoration

private const val LEGACY_CHAR = '\u00A7'

// Minecraft's legacy color codes. The values are the packed 0xRRGGBB.
private val LEGACY_COLORS = mapOf(
    '0' to 0x000000, '1' to 0x0000AA, '2' to 0x00AA00, '3' to 0x00AAAA,
    '4' to 0xAA0000, '5' to 0xAA00AA, '6' to 0xFFAA00, '7' to 0xAAAAAA,
    '8' to 0x555555, '9' to 0x5555FF, 'a' to 0x55FF55, 'b' to 0x55FFFF,
    'c' to 0xFF5555, 'd' to 0xFF55FF, 'e' to 0xFFFF55, 'f' to 0xFFFFFF,
)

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
private fun parseLegacyFormatting(text: String, baseColor: Color): AnnotatedString = buildAnnotatedString {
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
    val theme = PolyTheme.current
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
            fontFamily = style.fontFamily ?: theme.fontFamily,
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
        append(parseLegacyFormatting(DesignUi.host.resolveComponent(component.children(emptyList())), Color.Unspecified))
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
 * Draws a string with `§` legacy formatting at the given font metrics; the base [color] (or, when
 * unspecified, the theme's text colour) applies to uncoloured text.
 */
@Composable
fun LegacyText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    lineHeight: TextUnit? = null,
    shift: BaselineShift = BaselineShift.None,
    fontWeight: FontWeight? = FontWeight.Normal,
    textAlign: TextAlign = TextAlign.Start,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip,
    colorProducer: ColorProducer? = null,
) {
    // The string is compiled once per text, not on every recomposition.
    val annotated = remember(text) { legacyText(text) }
    StyledText(
        text = annotated,
        modifier = modifier,
        color = color,
        style = TextStyle(
            fontSize = fontSize,
            fontWeight = fontWeight,
            baselineShift = shift,
            lineHeight = lineHeight ?: TextUnit.Unspecified,
        ),
        maxLines = maxLines,
        overflow = overflow,
        softWrap = true,
        textAlign = textAlign,
        colorProducer = colorProducer,
        onTextLayout = null,
    )
}
