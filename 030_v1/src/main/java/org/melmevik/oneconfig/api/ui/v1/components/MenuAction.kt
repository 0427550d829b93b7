/*
 * Describes one menu entry: its label, click callback, and optional icon, painter, detail text,
 * check state, shortcut hint, badge, size, leading content and nested child entries. The label is
 * kept as PageText and translated only when it is read. A danger flag passed to any constructor is
 * folded into the style, and the danger property is then derived from that style. Two secondary
 * constructors take a plain String label, and both end in the primary one.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.page.PageText
import org.melmevik.oneconfig.api.ui.v1.page.translate

/**
 * @suppress Deprecated — [MenuAction] moved to `:design-ui` (org.melmevik.design.ui.components); kept here
 * for source compatibility. Removed in a later release.
 */
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.MenuAction. This will be removed in a later release.",
    ReplaceWith("MenuAction", "org.melmevik.design.ui.components.MenuAction"),
)
/**
 * The danger constructor parameter is not stored; it only replaces the given style, so danger =
 * true overrides any style passed with it.
 */
@Suppress("DEPRECATION")
@ExperimentalOneConfigUiApi
public class MenuAction(
    label: PageText,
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
    public val leading: (@Composable () -> Unit)? = null,
    public val children: List<MenuEntry> = emptyList(),
    danger: Boolean = false,
    public val dismissOnClick: Boolean = true,
    public val dangerColor: Color = Color.Unspecified,
) : MenuEntry {
    /**
     * Holds the untranslated text so each read of label can translate it afresh.
     */
    public val labelText: PageText = label
    /**
     * Calls translate() on every access instead of caching a String.
     */
    public val label: String get() = labelText.translate()
    /** The semantic interaction tone; [danger] presents as a destructive control. */
    public val style: ControlStyle = if (danger) ControlStyle.Danger else style
    /** @suppress Deprecated constructor — kept for source compatibility. */
    @Deprecated(
        "Use the constructor that takes onClick second",
        ReplaceWith("MenuAction(label, onClick, icon = icon, detail = detail, enabled = enabled, danger = danger)"),
    )
    /**
     * Puts onClick last so it can be a trailing lambda. It forwards to the String-label
     * constructor below, which wraps the label.
     */
    public constructor(
        label: String,
        icon: String? = null,
        detail: String? = null,
        danger: Boolean = false,
        enabled: Boolean = true,
        onClick: () -> Unit,
    ) : this(label, onClick, icon, detail = detail, danger = danger, enabled = enabled)

    /**
     * Derived from style, not stored. With the default Ghost style and danger = true, style
     * becomes Danger and this reads true. With style = DangerFilled and danger = false, it also
     * reads true.
     */
    public val danger: Boolean
        get() = style == ControlStyle.Danger || style == ControlStyle.DangerFilled

    /**
     * Wraps the String with PageText.literal and forwards every other argument unchanged, so
     * danger still overrides style.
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
        label = PageText.literal(label),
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
}
