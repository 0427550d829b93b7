package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit

/**
 * A primary action joined to a menu of secondary [menu] entries.
 *
 * Thin facade over [org.melmevik.design.ui.components.SplitButton]; see it for
 * the full behaviour contract.
 *
 * @param text the primary action's label.
 * @param onClick invoked when the primary action is clicked.
 * @param menu the secondary actions surfaced via the menu.
 * @param modifier applied to the outer container; optional.
 * @param style the visual treatment, defaulting to [ControlStyle.Primary].
 * @param size visual scale, defaulting to [ControlSize.Regular].
 * @param enabled whether the control responds to input.
 * @param fillWidth stretch to fill the available width.
 * @param icon optional icon.
 * @see org.melmevik.design.ui.components.SplitButton
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.SplitButton. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        expression = "SplitButton(text = text, onClick = onClick, menu = menu, modifier = modifier, style = style, size = size, enabled = enabled, fillWidth = fillWidth, icon = icon)",
        imports = ["org.melmevik.design.ui.components.SplitButton"],
    ),
)
/**
 * All arguments are forwarded explicitly, so the Primary style and Regular size defaults here
 * apply to callers who omit them, whatever design-ui's own defaults are.
 */
@ExperimentalOneConfigUiApi
@Composable
fun SplitButton(
    text: String,
    onClick: () -> Unit,
    menu: List<MenuEntry>,
    modifier: Modifier = Modifier,
    style: ControlStyle = ControlStyle.Primary,
    size: ControlSize = ControlSize.Regular,
    enabled: Boolean = true,
    fillWidth: Boolean = false,
    icon: String? = null,
) {
    // map converts each menu entry into a new list in the same order; an empty menu gives an empty
    // list. Style and size also go through toKit, while the rest pass unchanged.
    org.melmevik.design.ui.components.SplitButton(
        text = text,
        onClick = onClick,
        menu = menu.map { it.toKit() },
        modifier = modifier,
        style = style.toKit(),
        size = size.toKit(),
        enabled = enabled,
        fillWidth = fillWidth,
        icon = icon,
    )
}
