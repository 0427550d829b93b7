package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme

/**
 * Padded header for a configuration panel, rendering an accent icon, a title
 * (plus optional secondary [subtitle]), an arbitrary [actions] slot, and optional
 * back and close buttons. Forwards to design-ui's `PanelHeader`.
 *
 * @param title primary title text, or `null` for none.
 * @param modifier applied to the header container.
 * @param icon optional icon resource path rendered before [title] in [iconTint].
 * @param subtitle optional secondary line rendered under [title].
 * @param onClose optional callback that closes this panel; a close button is shown only
 * when non-`null`. Defaults to `null`.
 * @param closeLabel accessibility label for the close button, falling back to the
 * `oneconfig.ui.panel.close` layout string.
 * @param onBack optional callback that returns to the previous step; a back button is
 * shown only when non-`null`.
 * @param backLabel accessibility label for the back button.
 * @param iconTint colour for [icon]; defaults to the ambient accent.
 * @param titleStyle text style for [title]; defaults to the ambient title-medium.
 * @param actions optional slot for this panel's own controls, in a row scope.
 * @param primaryAction optional slot for this panel's primary control, in a row scope.
 * @param leading optional slot rendered before the icon/title.
 * @param spacing gap between header items; `null` for the default.
 * @param titleWeight `true` to let the text group absorb the leftover width (keeping [actions]
 * against the trailing edge), `false` to size it to its content.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.PanelHeader. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "PanelHeader(title = title, modifier = modifier, icon = icon, subtitle = subtitle, onClose = onClose, closeLabel = closeLabel, onBack = onBack, backLabel = backLabel, iconTint = iconTint, titleStyle = titleStyle, actions = actions, primaryAction = primaryAction, leading = leading, spacing = spacing, titleWeight = titleWeight)",
        "org.melmevik.design.ui.components.PanelHeader",
    ),
)
/**
 * Callers must opt in to `ExperimentalOneConfigUiApi`, and they also get a deprecation warning.
 * The `ReplaceWith` expression reuses each parameter name one-to-one, so the IDE quick-fix keeps
 * every argument. Defaults such as `closeLabel` and `iconTint` are evaluated in the caller's
 * composition only when the argument is omitted.
 */
@ExperimentalOneConfigUiApi
@Composable
public fun PanelHeader(
    title: String? = null,
    modifier: Modifier = Modifier,
    icon: String? = null,
    subtitle: String? = null,
    onClose: (() -> Unit)? = null,
    closeLabel: String? = layoutString("oneconfig.ui.panel.close", "Close"),
    onBack: (() -> Unit)? = null,
    backLabel: String? = null,
    iconTint: Color = OneConfigTheme.accent,
    titleStyle: TextStyle = OneConfigTheme.typography.titleMedium,
    actions: @Composable (RowScope.() -> Unit)? = null,
    primaryAction: @Composable (RowScope.() -> Unit)? = null,
    leading: @Composable (RowScope.() -> Unit)? = null,
    spacing: Dp? = null,
    titleWeight: Boolean = true,
) {
    // The call is fully qualified because this wrapper shares the name `PanelHeader` and design-ui
    // is not imported. An unqualified call with these same named arguments would resolve back to
    // this function and recurse forever. Every argument is passed through unchanged, including
    // nulls, so any defaulting happens either here or in design-ui.
    org.melmevik.design.ui.components.PanelHeader(
        title = title,
        modifier = modifier,
        icon = icon,
        subtitle = subtitle,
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
}

/**
 * Padded header for a configuration panel, rendering an accent icon, a styled title
 * (plus optional secondary [subtitle]), an arbitrary [actions] slot, and optional
 * back and close buttons. Forwards to design-ui's `PanelHeader`.
 *
 * @param title primary title text (may be styled).
 * @param modifier applied to the header container.
 * @param icon optional icon resource path rendered before [title] in [iconTint].
 * @param subtitle optional secondary line rendered under [title].
 * @param onClose optional callback that closes this panel; a close button is shown only
 * when non-`null`. Defaults to `null`.
 * @param closeLabel accessibility label for the close button, falling back to the
 * `oneconfig.ui.panel.close` layout string.
 * @param onBack optional callback that returns to the previous step; a back button is
 * shown only when non-`null`.
 * @param backLabel accessibility label for the back button.
 * @param iconTint colour for [icon]; defaults to the ambient accent.
 * @param titleStyle text style for [title]; defaults to the ambient title-medium.
 * @param actions optional slot for this panel's own controls, in a row scope.
 * @param primaryAction optional slot for this panel's primary control, in a row scope.
 * @param leading optional slot rendered before the icon/title.
 * @param spacing gap between header items; `null` for the default.
 * @param titleWeight `true` to let the text group absorb the leftover width (keeping [actions]
 * against the trailing edge), `false` to size it to its content.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.PanelHeader. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "PanelHeader(title = title, modifier = modifier, icon = icon, subtitle = subtitle, onClose = onClose, closeLabel = closeLabel, onBack = onBack, backLabel = backLabel, iconTint = iconTint, titleStyle = titleStyle, actions = actions, primaryAction = primaryAction, leading = leading, spacing = spacing, titleWeight = titleWeight)",
        "org.melmevik.design.ui.components.PanelHeader",
    ),
)
/**
 * Unlike the String overload, `title` has no default here. If both overloads defaulted it to null,
 * `PanelHeader()` with no title would match both and fail to compile. As it stands, a call that
 * omits the title always picks the String version.
 */
@ExperimentalOneConfigUiApi
@Composable
public fun PanelHeader(
    title: AnnotatedString?,
    modifier: Modifier = Modifier,
    icon: String? = null,
    subtitle: AnnotatedString? = null,
    onClose: (() -> Unit)? = null,
    closeLabel: String? = layoutString("oneconfig.ui.panel.close", "Close"),
    onBack: (() -> Unit)? = null,
    backLabel: String? = null,
    iconTint: Color = OneConfigTheme.accent,
    titleStyle: TextStyle = OneConfigTheme.typography.titleMedium,
    actions: @Composable (RowScope.() -> Unit)? = null,
    primaryAction: @Composable (RowScope.() -> Unit)? = null,
    leading: @Composable (RowScope.() -> Unit)? = null,
    spacing: Dp? = null,
    titleWeight: Boolean = true,
) {
    // Fully qualified for the same reason as the String overload. An unqualified call would
    // resolve to this wrapper and recurse. The AnnotatedString title and subtitle are forwarded as
    // they are, so styling spans reach design-ui intact.
    org.melmevik.design.ui.components.PanelHeader(
        title = title,
        modifier = modifier,
        icon = icon,
        subtitle = subtitle,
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
}

/**
 * A labelled group: a section header followed by a vertical [content] region.
 * Forwards to design-ui's `PanelSection`.
 *
 * @param title section header text.
 * @param modifier applied to the section container.
 * @param icon optional icon resource path rendered before [title].
 * @param trailing optional slot in the header row's trailing position.
 * @param content the section body, laid out in a column scope.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.PanelSection. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "PanelSection(title = title, modifier = modifier, icon = icon, trailing = trailing, content = content)",
        "org.melmevik.design.ui.components.PanelSection",
    ),
)
/**
 * `title` is a non-null String, so a section always has header text. Only the icon and trailing
 * slot are optional.
 */
@ExperimentalOneConfigUiApi
@Composable
public fun PanelSection(
    title: String,
    modifier: Modifier = Modifier,
    icon: String? = null,
    trailing: @Composable (RowScope.() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Fully qualified to reach design-ui's `PanelSection` rather than this same-named wrapper. The
    // content lambda is handed over as is, so it still runs in a column scope.
    org.melmevik.design.ui.components.PanelSection(
        title = title,
        modifier = modifier,
        icon = icon,
        trailing = trailing,
        content = content,
    )
}

/**
 * A list↔detail master–detail arrangement: a [list] pane and a [detail] pane,
 * horizontal on wide surfaces and stacked below [stackBelow] on narrow ones.
 * Forwards to design-ui's `MasterDetailLayout`.
 *
 * Layout only: the caller supplies both panes.
 *
 * @param list the master list.
 * @param detail the detail/editor for the selected row; should fill the space it is given.
 * @param modifier applied to the layout root.
 * @param listWidth width of the list pane in the horizontal arrangement.
 * @param listSide which side the list pane is placed on; defaults to [PaneSide.Start].
 * @param detailWidth width of the detail pane in the horizontal arrangement; unspecified by
 * default.
 * @param gap spacing between the panes; defaults to the theme's extra-large spacing.
 * @param divider whether to draw a hairline between the panes.
 * @param stackBelow available-width threshold below which the panes stack vertically.
 * @param stackedListHeight height of the list pane when stacked.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.MasterDetailLayout. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "MasterDetailLayout(list = list, detail = detail, modifier = modifier, listWidth = listWidth, listSide = listSide, detailWidth = detailWidth, gap = gap, divider = divider, stackBelow = stackBelow, stackedListHeight = stackedListHeight)",
        "org.melmevik.design.ui.components.MasterDetailLayout",
    ),
)
/**
 * The `gap` default reads `OneConfigTheme.current`, so it is evaluated at each call that omits it.
 * It therefore follows whichever theme is in effect where the layout is composed. Callers still
 * need to opt in to `ExperimentalOneConfigUiApi`.
 */
@ExperimentalOneConfigUiApi
@Composable
public fun MasterDetailLayout(
    list: @Composable () -> Unit,
    detail: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    listWidth: Dp = MasterDetailDefaults.listWidth,
    listSide: PaneSide = PaneSide.Start,
    detailWidth: Dp = Dp.Unspecified,
    gap: Dp = OneConfigTheme.current.spacing.xl,
    divider: Boolean = false,
    stackBelow: Dp = Dp.Unspecified,
    stackedListHeight: Dp = MasterDetailDefaults.stackedListHeight,
) {
    // `listSide` is this module's `PaneSide`, so `toKit()` converts it to design-ui's type. Every
    // other argument already uses shared Compose types and is passed straight through.
    // `detailWidth` and `stackBelow` keep `Dp.Unspecified` as given, so design-ui decides what an
    // unspecified width or threshold means.
    org.melmevik.design.ui.components.MasterDetailLayout(
        list = list,
        detail = detail,
        modifier = modifier,
        listWidth = listWidth,
        listSide = listSide.toKit(),
        detailWidth = detailWidth,
        gap = gap,
        divider = divider,
        stackBelow = stackBelow,
        stackedListHeight = stackedListHeight,
    )
}
