package org.melmevik.design.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.isSpecified
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.theme.PolyTheme

/**
 * A [PanelHeader] is the top strip of a panel: an optional back button (when [onBack] is set), [leading] content,
 * an optional `icon`, a `title` + smaller `subtitle`, [actions], [primaryAction] and an optional close button (when `onClose` is set).
 *
 * This overload takes plain strings and wraps them in [AnnotatedString]s.
 */
@ExperimentalDesignUiApi
@Composable
fun PanelHeader(
    title: String? = null,
    modifier: Modifier = Modifier,
    icon: String? = null,
    subtitle: String? = null,
    onClose: (() -> Unit)? = null,
    closeLabel: String? = layoutString("oneconfig.ui.panel.close", "Close"),
    onBack: (() -> Unit)? = null,
    backLabel: String? = null,
    iconTint: Color = PolyTheme.accent,
    titleStyle: TextStyle = PolyTheme.typography.titleMedium,
    actions: (@Composable RowScope.() -> Unit)? = null,
    primaryAction: (@Composable RowScope.() -> Unit)? = null,
    leading: (@Composable RowScope.() -> Unit)? = null,
    spacing: Dp? = null,
    titleWeight: Boolean = true,
) = PanelHeader(
    title = title?.let { AnnotatedString(it) },
    modifier = modifier,
    icon = icon,
    subtitle = subtitle?.let { AnnotatedString(it) },
    onClose = onClose,
    closeLabel = closeLabel,
    onBack = onBack,
    backLabel = backLabel,
    iconTint = iconTint,
    titleStyle = titleStyle,
    actions = actions,
    primaryAction = primaryAction,
    leading = leading,
    spacing = spacing,
    titleWeight = titleWeight,
)

/**
 * The title has no default here, so a call with no title resolves to the String overload above.
 */
@ExperimentalDesignUiApi
@Composable
fun PanelHeader(
    title: AnnotatedString?,
    modifier: Modifier = Modifier,
    icon: String? = null,
    subtitle: AnnotatedString? = null,
    onClose: (() -> Unit)? = null,
    closeLabel: String? = layoutString("oneconfig.ui.panel.close", "Close"),
    onBack: (() -> Unit)? = null,
    backLabel: String? = null,
    iconTint: Color = PolyTheme.accent,
    titleStyle: TextStyle = PolyTheme.typography.titleMedium,
    actions: (@Composable RowScope.() -> Unit)? = null,
    primaryAction: (@Composable RowScope.() -> Unit)? = null,
    leading: (@Composable RowScope.() -> Unit)? = null,
    spacing: Dp? = null,
    titleWeight: Boolean = true,
) {
    val theme = PolyTheme.current
    // The spacing applies between every child that is actually emitted. When spacing is null,
    // theme.spacing.l is used.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(spacing ?: theme.spacing.l),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A backLabel turns the back control into a text button. Without one, an icon button with
        // the localized "Back" description is used.
        if (onBack != null) {
            if (backLabel != null) {
                TextButton(text = backLabel, icon = "left-arrow", onClick = onBack)
            } else {
                IconButton(icon = "left-arrow", contentDescription = layoutString("oneconfig.ui.panel.back", "Back"), onClick = onBack)
            }
        }
        leading?.invoke(this)
        if (icon != null) {
            Icon(name = icon, contentDescription = null, modifier = Modifier.size(PanelHeaderDefaults.iconSize), tint = iconTint)
        }
        // The Spacer is only added when there is no text and titleWeight is true. With titleWeight
        // false and no text, the trailing buttons pack toward the start.
        if (title != null || subtitle != null) {
            // Without titleWeight the title column only takes the width of its content.
            val titleModifier = if (titleWeight) Modifier.weight(1f) else Modifier
            // Merging makes the title and subtitle a single heading node for accessibility.
            Column(modifier = titleModifier.semantics(mergeDescendants = true) { heading() }) {
                title?.let { LayoutText(it, titleStyle, theme.textColor, maxLines = 1) }
                subtitle?.let { LayoutText(it, theme.typography.small, theme.textColorSecondary, maxLines = 2) }
            }
        } else if (titleWeight) {
            // Push the buttons to the trailing edge.
            Spacer(Modifier.weight(1f))
        }
        // The trailing order is always actions, then primaryAction, then the close button last.
        actions?.invoke(this)
        primaryAction?.invoke(this)
        if (onClose != null) {
            // A null closeLabel leaves the close button without a content description.
            IconButton(icon = "close", contentDescription = closeLabel.orEmpty(), onClick = onClose)
        }
    }
}

/**
 * A [PanelSection] is a titled section inside a panel: a [SectionHeader] with an optional icon and [trailing] slot,
 * followed by its [content] in a [Column].
 */
@ExperimentalDesignUiApi
@Composable
fun PanelSection(
    title: String,
    modifier: Modifier = Modifier,
    icon: String? = null,
    trailing: (@Composable RowScope.() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) = Column(modifier) {
    // A little room below the heading before the content.
    SectionHeader(text = title, modifier = Modifier.padding(bottom = PolyTheme.current.spacing.xs), icon = icon, trailing = trailing)
    content()
}

/**
 * A [MasterDetailLayout] puts a [list] pane on one side and a [detail] pane on the other.
 * The [list] takes a fixed [listWidth] on the [listSide] edge and the [detail] fills the remaining space; an optional [divider] rule sits between them.
 *
 * Responsive stacking: with [stackBelow] set, a container narrower than it stacks the panes instead of splitting them -
 * the list takes a fixed [stackedListHeight] strip (above the detail when [listSide] is [PaneSide.Start], below
 * otherwise) while the detail fills the remainder.
 *
 * When [detailWidth] is set the panes invert their roles: the detail gets the fixed [detailWidth] while [list] fills the rest.
 * [listWidth] is ignored in that layout.
 */
@ExperimentalDesignUiApi
@Composable
fun MasterDetailLayout(
    list: @Composable () -> Unit,
    detail: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    listWidth: Dp = MasterDetailDefaults.listWidth,
    listSide: PaneSide = PaneSide.Start,
    detailWidth: Dp = Dp.Unspecified,
    gap: Dp = PolyTheme.current.spacing.xl,
    divider: Boolean = false,
    stackBelow: Dp = Dp.Unspecified,
    stackedListHeight: Dp = MasterDetailDefaults.stackedListHeight,
) = BoxWithConstraints(modifier.fillMaxSize()) {
    // Stacking happens only when stackBelow is set and the container is strictly narrower. With
    // stackBelow at 600dp, a 599dp container stacks while a 600dp one still splits.
    if (stackBelow.isSpecified && maxWidth < stackBelow) {
        // Too narrow: stack the list strip above (Start) or below (End) the detail pane.
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(gap)) {
            // Defined once so the same strip can be placed before or after the detail, depending
            // on listSide.
            val listPane: @Composable () -> Unit = {
                Box(Modifier.fillMaxWidth().height(stackedListHeight)) { list() }
            }
            if (listSide == PaneSide.Start) listPane()
            // The detail takes whatever height is left after the strip and the gap. With a 500dp
            // container, a 200dp strip and a 16dp gap, the detail gets 284dp.
            Box(Modifier.fillMaxWidth().weight(1f)) { detail() }
            if (listSide == PaneSide.End) listPane()
        }
        // Returning here keeps the side-by-side Row from also being laid out.
        return@BoxWithConstraints
    }
    // A fixed detail width flips the weights: the list takes the remaining space and listWidth is
    // not used.
    val detailFixed = detailWidth.isSpecified
    Row(Modifier.fillMaxSize(), horizontalArrangement = Arrangement.spacedBy(gap), verticalAlignment = Alignment.Top) {
        val listPane: @Composable RowScope.() -> Unit = {
            Box(if (detailFixed) Modifier.weight(1f).fillMaxHeight() else Modifier.width(listWidth).fillMaxHeight()) { list() }
        }
        val detailPane: @Composable RowScope.() -> Unit = {
            Box(if (detailFixed) Modifier.width(detailWidth).fillMaxHeight() else Modifier.weight(1f).fillMaxHeight()) { detail() }
        }
        // With listSide Start the order is list, divider, detail; with End it is detail, divider,
        // list. Because spacedBy puts the gap between every child, a divider ends up with a gap on
        // each side.
        if (listSide == PaneSide.Start) listPane() else detailPane()
        if (divider) {
            Divider(vertical = true)
        }
        if (listSide == PaneSide.Start) detailPane() else listPane()
    }
}
