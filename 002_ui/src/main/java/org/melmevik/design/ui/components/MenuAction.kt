package org.melmevik.design.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * An actionable menu entry.
 *
 * The leading element may be given as [icon] (text glyph), [painter]
 * (Compose [Painter]) or [leading] (arbitrary composable).
 */
@ExperimentalDesignUiApi
public class MenuAction(
    label: UiText,
    public val onClick: () -> Unit,
    public val icon: String? = null,
    public val painter: Painter? = null,
    public val detail: String? = null,
    style: ControlStyle = ControlStyle.Ghost,
    public val enabled: Boolean = true,
    public val disabledReason: String? = null,
    public val checked: Boolean? = null,
    public val shortcutHint: String? = null,
    public val badge: String? = null,
    public val size: MenuItemSize = MenuItemSize.Compact,
    /**
     * Leading slot override. Inject any [Composable] here.
     */
    public val leading: (@Composable () -> Unit)? = null,
    /**
     * Sub-entries of this item.
     */
    public val children: List<MenuEntry> = emptyList(),
    danger: Boolean = false,
    /**
     * When `false` the menu stays open after this item is tapped.
     * Defaults to `true`.
     */
    public val dismissOnClick: Boolean = true,
    /**
     * Per-item danger tint override. `Color.Unspecified` means no override.
     */
    public val dangerColor: Color = Color.Unspecified,
) : MenuEntry {
    /** The label resolved to a plain string. */
    public val label: String get() = labelUiText.resolveText()
    /** The label as [UiText]. */
    @OptIn(ExperimentalDesignUiApi::class)
    public val labelUiText: UiText = label

    /**
     * A true danger flag replaces whatever style was passed with ControlStyle.Danger, so danger =
     * true with style = DangerFilled ends up as Danger. The danger property reads back from this
     * style, so it is true for Danger or DangerFilled even when the flag was false.
     */
    public val style: ControlStyle =
        if (danger) ControlStyle.Danger else style

    /**
     * Constructor taking a plain string [label].
     */
    public constructor(
        label: String,
        onClick: () -> Unit,
        icon: String? = null,
        painter: Painter? = null,
        detail: String? = null,
        style: ControlStyle = ControlStyle.Ghost,
        enabled: Boolean = true,
        disabledReason: String? = null,
        checked: Boolean? = null,
        shortcutHint: String? = null,
        badge: String? = null,
        size: MenuItemSize = MenuItemSize.Compact,
        leading: (@Composable () -> Unit)? = null,
        children: List<MenuEntry> = emptyList(),
        danger: Boolean = false,
        dismissOnClick: Boolean = true,
        dangerColor: Color = Color.Unspecified,
    ) : this(
        label = UiText.literal(label),
        onClick = onClick,
        icon = icon,
        painter = painter,
        detail = detail,
        style = style,
        enabled = enabled,
        disabledReason = disabledReason,
        checked = checked,
        shortcutHint = shortcutHint,
        badge = badge,
        size = size,
        leading = leading,
        children = children,
        danger = danger,
        dismissOnClick = dismissOnClick,
        dangerColor = dangerColor,
    )

    /** Convenience: `true` when [style] is [ControlStyle.Danger] or [ControlStyle.DangerFilled]. */
    public val danger: Boolean
        get() = style == ControlStyle.Danger || style == ControlStyle.DangerFilled
}
