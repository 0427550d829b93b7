/*
 * Deprecated object whose badge size values are read from the design-ui BadgeDefaults, imported as
 * MovedBadgeDefaults.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.unit.Dp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.design.ui.components.BadgeDefaults as MovedBadgeDefaults

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.BadgeDefaults. This will be removed in a later release.",
    replaceWith = ReplaceWith("BadgeDefaults", "org.melmevik.design.ui.components.BadgeDefaults"),
)
@ExperimentalOneConfigUiApi
object BadgeDefaults {
    /**
     * Each value is a getter, so it is read from MovedBadgeDefaults on every access rather than
     * copied once.
     */
    val tabHeight: Dp get() = MovedBadgeDefaults.tabHeight
    val iconSize: Dp get() = MovedBadgeDefaults.iconSize
    val hairlineWidth: Dp get() = MovedBadgeDefaults.hairlineWidth
}
