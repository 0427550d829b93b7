package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import org.melmevik.design.ui.components.SelectionDefaults as KitSelectionDefaults
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toOld
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme

/**
 * card and swatch use plain getters, so the non-composable modifiers in this package can take them
 * as default arguments. Each read converts again, and nothing is cached.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.SelectionDefaults. This will be removed in a later release.",
    replaceWith = ReplaceWith("SelectionDefaults", "org.melmevik.design.ui.components.SelectionDefaults"),
)
@ExperimentalOneConfigUiApi
object SelectionDefaults {
    /** The card selection style, converted from the design-ui defaults. */
    val card: CardSelectionStyle
        get() = KitSelectionDefaults.Card.toOld()

    /** The swatch selection style, converted from the design-ui defaults. */
    val swatch: CardSelectionStyle
        get() = KitSelectionDefaults.Swatch.toOld()

    /** The default style for [itemSelection] surfaces, converted from the design-ui defaults. */
    val itemStyle: ItemSelectionStyle
        /**
         * This getter is composable. So itemStyle, and the style defaults of the two colour
         * functions below, can only be read during composition.
         */
        @Composable get() = KitSelectionDefaults.itemStyle.toOld()

    /** Primary content colour of a list row for the given [style]; [rest] is used as the base colour. */
    @Composable
    fun itemContentColor(
        selected: Boolean,
        style: ItemSelectionStyle = itemStyle,
        rest: Color = OneConfigTheme.current.textColor,
    ): Color = KitSelectionDefaults.itemContentColor(selected, style.toKit(), rest)

    /** Secondary content colour, like [itemContentColor] with [rest] defaulting to the secondary text colour. */
    @Composable
    fun itemSecondaryColor(
        selected: Boolean,
        style: ItemSelectionStyle = itemStyle,
        rest: Color = OneConfigTheme.current.textColorSecondary,
    ): Color = KitSelectionDefaults.itemSecondaryColor(selected, style.toKit(), rest)
}
