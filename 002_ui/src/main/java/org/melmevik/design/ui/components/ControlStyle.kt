package org.melmevik.design.ui.components

import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * Visual style for [Control] buttons.
 */
@ExperimentalDesignUiApi
enum class ControlStyle {
    /** Default solid accent surface with accent border. */
    Primary,

    /** Neutral surface-filled secondary button. */
    Secondary,

    /** Transparent resting surface with a surface border. */
    Ghost,

    /** Danger-tinted surface for destructive actions. Same geometry as [Ghost]. */
    Danger,

    /** Solid danger surface with danger border, for destructive actions. */
    DangerFilled,

    /** Tonal badge pill (transparent surface over tinted base, rounded corners). */
    Tinted,

    /** Translucent dark pill used to float over a photo / background image. */
    Glass,

    /** Footer tonal button: surface fill + surface border. */
    Footer,
}
