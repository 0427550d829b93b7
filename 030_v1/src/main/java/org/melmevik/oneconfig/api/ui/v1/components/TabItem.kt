package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.page.PageText
import org.melmevik.oneconfig.api.ui.v1.page.translate

/**
 * A single tab descriptor.
 *
 * @param value The value identifying this tab.
 * @param label The tab's label text.
 * @param icon An optional icon ID.
 * @param enabled Whether the tab is enabled.
 * @param badge An optional badge text.
 * @param iconPainter An optional icon painter.
 * @param size An optional control size.
 * @param interactionSource An optional interaction source.
 * @param tooltip An optional tooltip.
 * @param modifier Modifier applied to the tab.
 * @param badgeDescription An optional description of the badge.
 */
@ExperimentalOneConfigUiApi
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.TabItem. " +
        "This will be removed in a later release.",
    replaceWith = ReplaceWith("TabItem", "org.melmevik.design.ui.components.TabItem"),
)
class TabItem<T>(
    val value: T,
    label: PageText,
    val icon: String? = null,
    val enabled: Boolean = true,
    val badge: String? = null,
    val iconPainter: Painter? = null,
    val size: ControlSize? = null,
    val interactionSource: MutableInteractionSource? = null,
    val tooltip: String? = null,
    val modifier: Modifier = Modifier,
    val badgeDescription: String? = null,
) {
    /**
     * Convenience constructor accepting a literal label string.
     */
    @JvmOverloads
    constructor(
        value: T,
        label: String,
        icon: String? = null,
        enabled: Boolean = true,
        badge: String? = null,
        iconPainter: Painter? = null,
        size: ControlSize? = null,
        interactionSource: MutableInteractionSource? = null,
        tooltip: String? = null,
        modifier: Modifier = Modifier,
        badgeDescription: String? = null,
    ) : this(
        value = value,
        label = PageText.literal(label),
        icon = icon,
        enabled = enabled,
        badge = badge,
        iconPainter = iconPainter,
        size = size,
        interactionSource = interactionSource,
        tooltip = tooltip,
        modifier = modifier,
        badgeDescription = badgeDescription,
    )

    /**
     * The label parameter is stored here, not as a val, because the name label is taken by the
     * translated String below. That getter calls translate() on every read, so no translated text
     * is cached.
     */
    val labelText: PageText = label

    /**
     * The resolved label string, after translation has been applied.
     */
    val label: String get() = labelText.translate()
}
