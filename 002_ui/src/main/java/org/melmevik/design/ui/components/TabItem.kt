package org.melmevik.design.ui.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * Immutable description of a single tab in a [Tabs] group.
 *
 * Each tab binds a typed [value] to the visible bits: [label], an optional [icon], an optional
 * [badge], and an [enabled] flag.
 *
 * @param T The identifier type for tab values.
 * @property value The underlying typed value identifying this tab.
 * @param label The text displayed for this tab.
 * @property icon An optional icon shown with the label.
 * @property enabled Whether the tab is enabled.
 * @property badge Optional badge text.
 */
@ExperimentalDesignUiApi
class TabItem<T>(
    val value: T,
    label: UiText,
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
     * The constructor's `label` parameter shares its name with the resolved `label` property, so
     * the raw UiText is kept here under a different name.
     */
    val labelUiText: UiText = label
    /**
     * This is resolved from labelUiText on every read and is never cached.
     */
    val label: String
        get() = labelUiText.resolveText()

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
        label = UiText.literal(label),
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
}
