package org.melmevik.design.ui.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp

import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.a11y.Motion
import org.melmevik.design.ui.theme.PolyTheme

/**
 * A section header, either a simple caption "eyebrow" or a full section title, with
 * optional [icon], [count] badge, trailing rule, trailing edge content, and a collapsible
 * mode.
 */
@ExperimentalDesignUiApi
@Composable
fun SectionHeader(
    text: String,
    modifier: Modifier = Modifier,
    eyebrow: Boolean = true,
    icon: String? = null,
    count: Int? = null,
    expanded: Boolean? = null,
    onToggle: (() -> Unit)? = null,
    rule: Boolean = false,
    contentPadding: PaddingValues = PaddingValues(vertical = PolyTheme.current.spacing.xs),
    interactionSource: MutableInteractionSource? = null,
    textStyle: TextStyle? = null,
    color: Color = Color.Unspecified,
    hoverColor: Color = Color.Unspecified,
    uppercase: Boolean = eyebrow,
    iconSize: Dp = SectionHeaderDefaults.iconSize,
    title: (@Composable (RowScope.(style: TextStyle, color: Color) -> Unit))? = null,
    trailing: (@Composable RowScope.() -> Unit)? = null,
) {
    val theme = PolyTheme.current
    // A caller-supplied source is used as is; otherwise one is remembered so the hover state
    // survives recomposition, and the same instance is handed to the toggle modifier below so
    // hover tracking and the tint read one source.
    val source = interactionSource ?: remember { MutableInteractionSource() }
    val hovered by source.collectIsHoveredAsState()
    // An explicit textStyle always wins; otherwise eyebrows get the eyebrow type and full titles
    // the heading type.
    val style = textStyle ?: if (eyebrow) theme.typography.eyebrow else theme.typography.heading
    // This is the resting colour: an explicit colour first, then muted text for eyebrows, then the
    // normal text colour. For example, eyebrow = true with color unspecified rests at mutedText.
    val rest = when {
        color != Color.Unspecified -> color
        eyebrow -> theme.mutedText
        else -> theme.textColor
    }
    // Hover only changes the colour when the header is toggleable. A hovered toggleable eyebrow
    // with no hoverColor moves from mutedText to textColor; a plain header ignores hover.
    val target = when {
        onToggle != null && hovered ->
            if (hoverColor != Color.Unspecified) hoverColor else theme.textColor
        else -> rest
    }
    // The animated tint is shared by the icon, the default text and a custom title, so they change
    // colour together.
    val tint by Motion.animateColorAsState(target, Motion.colorSpec(), "sectionHeader")

    val toggle = if (onToggle == null) {
        // Without a toggle, descendants are merged so the icon, text and badge form a single
        // heading node.
        Modifier.semantics(mergeDescendants = true) { heading() }
    } else {
        Modifier
            .semantics { heading() }
            .control(
                text = text,
                onToggle = onToggle,
                hoverHighlight = false,
                interactionSource = source,
            )
    }

    Row(
        modifier = modifier
            .fillMaxWidth()
            .then(toggle)
            .padding(contentPadding),
        horizontalArrangement = Arrangement.spacedBy(theme.spacing.m),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) Icon(icon, null, Modifier.size(iconSize), tint)
        if (title != null) {
            title(style, tint)
        } else {
            // uppercase defaults to eyebrow, so eyebrows are upper-cased unless the caller
            // overrides it.
            LayoutText(
                text = if (uppercase) text.uppercase() else text,
                style = style,
                color = tint,
                modifier = if (rule) Modifier else Modifier.weight(1f),
                maxLines = 1,
            )
        }
        if (count != null) Badge(count.toString())
        if (rule) Divider(modifier = Modifier.weight(1f))
        if (expanded != null) SectionChevron(expanded = expanded)
        // Trailing content runs last, after the badge, divider and chevron, inside the row scope
        // so it can use weight or alignment.
        trailing?.invoke(this)
    }
}
