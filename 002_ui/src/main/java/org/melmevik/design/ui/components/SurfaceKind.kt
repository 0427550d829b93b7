package org.melmevik.design.ui.components

import org.melmevik.design.ui.ExperimentalDesignUiApi

/** What a surface is for. */
@ExperimentalDesignUiApi
enum class SurfaceKind {
    /** Sits on the base. */
    Panel,

    /** Floats above the panel. */
    Popup,

    /** A tile inside a panel. */
    Card,

    /** A field inside a panel. */
    Field,
}
