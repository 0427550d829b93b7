package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import kotlin.ReplaceWith
import org.melmevik.design.ui.components.ProgressBarDefaults as KitProgressBarDefaults
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigUITheme

/** Default token resolution for [ProgressBar], reading the [OneConfigUITheme] for colours. */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.ProgressBarDefaults. This will be removed in a later release.",
    replaceWith = ReplaceWith("ProgressBarDefaults", "org.melmevik.design.ui.components.ProgressBarDefaults"),
)
/**
 * Colour and thickness forward to design-ui after converting the theme and size.
 * INDETERMINATE_MILLIS is a literal here, not read from design-ui, so changes there never reach
 * it.
 */
@ExperimentalOneConfigUiApi
object ProgressBarDefaults {
    /** The cycle length for the indeterminate animation. */
    const val INDETERMINATE_MILLIS: Int = 1200

    /** The track colour for [theme]. */
    fun trackColor(theme: OneConfigUITheme): Color = KitProgressBarDefaults.trackColor(theme.toKit())

    /** The track thickness for [size]. */
    fun thickness(size: ControlSize): Dp = KitProgressBarDefaults.thickness(size.toKit())
}
