package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.unit.Dp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * @suppress Migrated — `MasterDetailDefaults` moved to `:design-ui` (org.melmevik.design.ui.components.MasterDetailDefaults);
 * thin alias for source compatibility. Removed in a later release.
 */
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.MasterDetailDefaults. This will be removed in a later release.",
    ReplaceWith("MasterDetailDefaults", "org.melmevik.design.ui.components.MasterDetailDefaults"),
)
@ExperimentalOneConfigUiApi
@Suppress("DEPRECATION")
public object MasterDetailDefaults {

    /**
     * These inline getters forward to the design-ui object, so the alias always reports the same
     * list width and stacked height as the moved values.
     */
    public inline val listWidth: Dp get() = org.melmevik.design.ui.components.MasterDetailDefaults.listWidth

    public inline val stackedListHeight: Dp get() = org.melmevik.design.ui.components.MasterDetailDefaults.stackedListHeight
}
