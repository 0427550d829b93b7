package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toOld

/** Kit control sizing and indication presets. */
@Deprecated("Moved to design-ui as org.melmevik.design.ui.components.ControlDefaults. This will be removed in a later release.", ReplaceWith("ControlDefaults", "org.melmevik.design.ui.components.ControlDefaults"))
@ExperimentalOneConfigUiApi
object ControlDefaults {
    /** Default control size. */
    val size: ControlSize
        get() = org.melmevik.design.ui.components.ControlDefaults.size.toOld()

    /** Alpha used for disabled controls. */
    val disabledAlpha: Float
        /**
         * Unlike the other members, this getter is composable, so it can only be read from
         * composable code. It returns the kit value unchanged because a Float needs no toOld
         * conversion. Every other getter here calls toOld again on each read.
         */
        @Composable get() = org.melmevik.design.ui.components.ControlDefaults.disabledAlpha

    /** Resolve [ControlMetrics] for a given [size] token. */
    fun metrics(size: ControlSize): ControlMetrics =
        org.melmevik.design.ui.components.ControlDefaults.metrics(size.toKit()).toOld()

    /** Standard framed interaction. */
    val framed: ControlIndication
        get() = org.melmevik.design.ui.components.ControlDefaults.Framed.toOld()

    /** Bare text row interaction. */
    val bare: ControlIndication
        get() = org.melmevik.design.ui.components.ControlDefaults.Bare.toOld()

    /** Full-width item interaction. */
    val item: ControlIndication
        get() = org.melmevik.design.ui.components.ControlDefaults.Item.toOld()

    /** Media button interaction. */
    val media: ControlIndication
        get() = org.melmevik.design.ui.components.ControlDefaults.Media.toOld()

    /** Press-only interaction. */
    val pressOnly: ControlIndication
        get() = org.melmevik.design.ui.components.ControlDefaults.PressOnly.toOld()

    /** Underlay interaction. */
    val underlay: ControlIndication
        get() = org.melmevik.design.ui.components.ControlDefaults.Underlay.toOld()
}
