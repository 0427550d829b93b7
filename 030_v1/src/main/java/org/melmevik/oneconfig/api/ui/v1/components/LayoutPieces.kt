/*
 * Keeps the v1 API for a set of layout and status composables by forwarding each call to the
 * composable of the same name in org.melmevik.design.ui.components. Each wrapper is marked with
 * ExperimentalOneConfigUiApi, so callers must opt in. Each is also deprecated with a ReplaceWith
 * that rewrites the call to the design-ui function using the same named arguments. Arguments pass
 * straight through, except that the v1 tone, style, color and surface types are mapped with the
 * toKit extensions from the internal compat package first. The wrappers hold no state, and every
 * default is resolved here at the call site, so design-ui receives the already computed value
 * rather than its own default.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme

/** Status dot; forwards to the design-ui composable with [tone] converted to the kit type. */
@ExperimentalOneConfigUiApi
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.StatusDot. " +
        "This will be removed in a later release.",
    replaceWith = ReplaceWith(
        expression = "StatusDot(tone = tone, modifier = modifier, size = size, " +
            "glow = glow, onAccent = onAccent, contentDescription = contentDescription)",
        imports = ["org.melmevik.design.ui.components.StatusDot"],
    ),
)
/**
 * Only tone needs mapping here. size defaults to StatusDotDefaults.size, and a null
 * contentDescription is passed on as null rather than being replaced with text.
 */
@Composable
fun StatusDot(
    tone: BadgeTone = BadgeTone.Accent,
    modifier: Modifier = Modifier,
    size: Dp = StatusDotDefaults.size,
    glow: Boolean = false,
    onAccent: Boolean = false,
    contentDescription: String? = null,
) {
    // The name is fully qualified because the design-ui function shares this wrapper's name and is
    // not imported. An unqualified call would resolve only against this wrapper.
    org.melmevik.design.ui.components.StatusDot(
        tone = tone.toKit(),
        modifier = modifier,
        size = size,
        glow = glow,
        onAccent = onAccent,
        contentDescription = contentDescription,
    )
}

/**
 * A status label. The dot is shown by default only over images, for a
 * non-neutral tone in the tint style. Tone, style and colors are converted to
 * the kit types before delegating.
 */
@ExperimentalOneConfigUiApi
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.Badge. " +
        "This will be removed in a later release.",
    replaceWith = ReplaceWith(
        expression = "Badge(text = text, modifier = modifier, tone = tone, overImage = overImage, " +
            "style = style, icon = icon, dot = dot, contentDescription = contentDescription, " +
            "colors = colors, shape = shape, labelStyle = labelStyle, contentPadding = contentPadding)",
        imports = ["org.melmevik.design.ui.components.Badge"],
    ),
)
/**
 * The dot default is computed from the arguments as passed. For example, overImage = true, tone =
 * Accent and style = Tint give a dot. Passing dot explicitly overrides all of this.
 */
@Composable
fun Badge(text: String,
          modifier: Modifier = Modifier,
          tone: BadgeTone = BadgeTone.Neutral,
          overImage: Boolean = false,
          style: BadgeStyle = BadgeStyle.Tint,
          icon: String? = null,
          dot: Boolean = overImage && tone != BadgeTone.Neutral && style == BadgeStyle.Tint,
          contentDescription: String? = null,
          colors: BadgeColors? = null,
          shape: Shape? = null,
          labelStyle: TextStyle? = null,
          contentPadding: PaddingValues? = null,
) {
    // By this point dot is final, computed from the v1 tone and style before they are converted.
    // colors is mapped with a safe call, so a null colors stays null instead of being converted.
    // shape, labelStyle and contentPadding are forwarded as nullable values without any
    // substitution.
    org.melmevik.design.ui.components.Badge(
        text = text,
        modifier = modifier,
        tone = tone.toKit(),
        overImage = overImage,
        style = style.toKit(),
        icon = icon,
        dot = dot,
        contentDescription = contentDescription,
        colors = colors?.toKit(),
        shape = shape,
        labelStyle = labelStyle,
        contentPadding = contentPadding,
    )
}

/**
 * A group label. Delegates to
 * [org.melmevik.design.ui.components.SectionHeader]; [title] and [trailing]
 * are passed through unchanged. [uppercase] follows [eyebrow] by default.
 */
@ExperimentalOneConfigUiApi
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.SectionHeader. " +
        "This will be removed in a later release.",
    replaceWith = ReplaceWith(
        expression = "SectionHeader(text = text, modifier = modifier, eyebrow = eyebrow, " +
            "icon = icon, count = count, expanded = expanded, onToggle = onToggle, " +
            "rule = rule, contentPadding = contentPadding, interactionSource = interactionSource, " +
            "textStyle = textStyle, color = color, hoverColor = hoverColor, uppercase = uppercase, " +
            "iconSize = iconSize, title = title, trailing = trailing)",
        imports = ["org.melmevik.design.ui.components.SectionHeader"],
    ),
)
/**
 * The contentPadding default is read from OneConfigTheme.current spacing each time the function is
 * called, so it follows the theme in effect at that call site. uppercase copies eyebrow as passed, so eyebrow = false also
 * turns off uppercase unless uppercase is set.
 */
@Composable
fun SectionHeader(text: String,
                  modifier: Modifier = Modifier,
                  eyebrow: Boolean = true,
                  icon: String? = null,
                  count: Int? = null,
                  expanded: Boolean? = null,
                  onToggle: (() -> Unit)? = null,
                  rule: Boolean = false,
                  contentPadding: PaddingValues = PaddingValues(vertical = OneConfigTheme.current.spacing.xs),
                  interactionSource: MutableInteractionSource? = null,
                  textStyle: TextStyle? = null,
                  color: Color = Color.Unspecified,
                  hoverColor: Color = Color.Unspecified,
                  uppercase: Boolean = eyebrow,
                  iconSize: Dp = SectionHeaderDefaults.iconSize,
                  title: (@Composable RowScope.(TextStyle, Color) -> Unit)? = null,
                  trailing: (@Composable RowScope.() -> Unit)? = null,
) {
    // Every argument is forwarded by name unchanged, including the title and trailing lambdas, so
    // design-ui's own defaults for these parameters are never used. For example, omitting
    // contentPadding sends vertical padding equal to the caller's theme spacing.xs. Passing
    // eyebrow = false without uppercase sends uppercase = false.
    org.melmevik.design.ui.components.SectionHeader(
        text = text,
        modifier = modifier,
        eyebrow = eyebrow,
        icon = icon,
        count = count,
        expanded = expanded,
        onToggle = onToggle,
        rule = rule,
        contentPadding = contentPadding,
        interactionSource = interactionSource,
        textStyle = textStyle,
        color = color,
        hoverColor = hoverColor,
        uppercase = uppercase,
        iconSize = iconSize,
        title = title,
        trailing = trailing,
    )
}

/** The collapse-toggle chevron. */
@ExperimentalOneConfigUiApi
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.SectionChevron. " +
        "This will be removed in a later release.",
    replaceWith = ReplaceWith(
        expression = "SectionChevron(expanded = expanded, modifier = modifier)",
        imports = ["org.melmevik.design.ui.components.SectionChevron"],
    ),
)
/**
 * expanded has no default, so every caller must supply it. This matches the nullable expanded flag
 * that SectionHeader accepts and forwards.
 */
@Composable
fun SectionChevron(expanded: Boolean, modifier: Modifier = Modifier) {
    // This is a direct pass-through with no conversion, since both parameters already have the
    // types the design-ui function takes.
    org.melmevik.design.ui.components.SectionChevron(expanded = expanded, modifier = modifier)
}

/** A divider; [vertical] renders a vertical bar. */
@ExperimentalOneConfigUiApi
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.Divider. " +
        "This will be removed in a later release.",
    replaceWith = ReplaceWith(
        expression = "Divider(modifier = modifier, vertical = vertical)",
        imports = ["org.melmevik.design.ui.components.Divider"],
    ),
)
/**
 * vertical defaults to false, so a call with no arguments requests the non-vertical form.
 */
@Composable
fun Divider(modifier: Modifier = Modifier, vertical: Boolean = false) {
    // Both arguments are forwarded as given, and no theme values are read here.
    org.melmevik.design.ui.components.Divider(modifier = modifier, vertical = vertical)
}

/** A label with its value; [stacked] places the label above the value. */
@ExperimentalOneConfigUiApi
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.KeyValueRow. " +
        "This will be removed in a later release.",
    replaceWith = ReplaceWith(
        expression = "KeyValueRow(label = label, value = value, modifier = modifier, " +
            "maxValueLines = maxValueLines, stacked = stacked)",
        imports = ["org.melmevik.design.ui.components.KeyValueRow"],
    ),
)
/**
 * maxValueLines defaults to Int.MAX_VALUE, the largest Int, so by default no smaller line limit is
 * requested. stacked defaults to false, which keeps label and value side by side.
 */
@Composable
fun KeyValueRow(label: String,
                value: String,
                modifier: Modifier = Modifier,
                maxValueLines: Int = Int.MAX_VALUE,
                stacked: Boolean = false,
) {
    // All five arguments are passed through unchanged; none of these types needs mapping to the
    // kit.
    org.melmevik.design.ui.components.KeyValueRow(
        label = label,
        value = value,
        modifier = modifier,
        maxValueLines = maxValueLines,
        stacked = stacked,
    )
}

/** The content-page frame around [content], with an optional [toolbar] and [sidePanel]. */
@ExperimentalOneConfigUiApi
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.PageScaffold. " +
        "This will be removed in a later release.",
    replaceWith = ReplaceWith(
        expression = "PageScaffold(modifier = modifier, toolbar = toolbar, " +
            "sidePanel = sidePanel, sidePanelWidth = sidePanelWidth, content = content)",
        imports = ["org.melmevik.design.ui.components.PageScaffold"],
    ),
)
/**
 * toolbar receives a RowScope receiver, while sidePanel takes no receiver, and both are null by
 * default. sidePanelWidth defaults to 320.dp and is forwarded even when sidePanel is null.
 */
@Composable
fun PageScaffold(modifier: Modifier = Modifier,
                 toolbar: (@Composable RowScope.() -> Unit)? = null,
                 sidePanel: (@Composable () -> Unit)? = null,
                 sidePanelWidth: Dp = 320.dp,
                 content: @Composable () -> Unit,
) {
    // Each slot is passed by name, so a null toolbar or sidePanel reaches design-ui as null.
    // content is always present, because it has no default.
    org.melmevik.design.ui.components.PageScaffold(
        modifier = modifier,
        toolbar = toolbar,
        sidePanel = sidePanel,
        sidePanelWidth = sidePanelWidth,
        content = content,
    )
}

/** A centered panel; [surface] is converted to the kit type before delegating. */
@ExperimentalOneConfigUiApi
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.CenteredPanel. " +
        "This will be removed in a later release.",
    replaceWith = ReplaceWith(
        expression = "CenteredPanel(modifier = modifier, width = width, scrollable = scrollable, " +
            "maxHeight = maxHeight, surface = surface, contentPadding = contentPadding, " +
            "content = content)",
        imports = ["org.melmevik.design.ui.components.CenteredPanel"],
    ),
)
/**
 * width defaults to 650.dp, scrollable defaults to true and surface defaults to Popup. maxHeight
 * and contentPadding default to Dp.Unspecified, a sentinel Dp value distinct from zero, and they
 * are sent in that form.
 */
@Composable
fun CenteredPanel(modifier: Modifier = Modifier,
                  width: Dp = 650.dp,
                  scrollable: Boolean = true,
                  maxHeight: Dp = Dp.Unspecified,
                  surface: CenteredPanelSurface = CenteredPanelSurface.Popup,
                  contentPadding: Dp = Dp.Unspecified,
                  content: @Composable ColumnScope.() -> Unit,
) {
    // surface is converted with toKit because its type differs from the kit type. The ColumnScope
    // content lambda and the Dp values go through unchanged, including any Unspecified values.
    org.melmevik.design.ui.components.CenteredPanel(
        modifier = modifier,
        width = width,
        scrollable = scrollable,
        maxHeight = maxHeight,
        surface = surface.toKit(),
        contentPadding = contentPadding,
        content = content,
    )
}
