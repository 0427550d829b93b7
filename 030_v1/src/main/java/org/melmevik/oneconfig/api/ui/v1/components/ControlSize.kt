package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.unit.Dp
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit

/** Control size tokens. */
@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.ControlSize. This will be removed in a later release.", ReplaceWith("ControlSize", "org.melmevik.design.ui.components.ControlSize"))
@ExperimentalOneConfigUiApi
enum class ControlSize {
    /**
     * Ordinal and compareTo follow declaration order, so reordering entries changes any comparison
     * or ordinal-based use.
     */
    Compact,
    Regular,
    Large,
    ExtraLarge;

    /** Baseline height for this size. Use [ControlDefaults.metrics] for full geometry. */
    val height: Dp
        get() = toKit().height
}
