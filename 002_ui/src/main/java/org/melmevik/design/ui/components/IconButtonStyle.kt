package org.melmevik.design.ui.components

import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * Visual style for [IconButton]. __Experimental__ — see [IconButton].
 */
@ExperimentalDesignUiApi
enum class IconButtonStyle {
    /** Transparent at rest; hover reveals a quiet glass underlay. The default and most common. */
    Ghost,

    /** Surface-overlay fill (on any surface) with a micro-bevel; selected runs on the accent. Crisp chrome control. */
    Framed,

    /** A solid accent-coloured plate; for a single primary icon action. */
    Filled,

    /** A glass micro-bordered circle over mostly-transparent content (image background). Static dark — see [IconButton]. */
    Overlay,

    /**
     * Toolbar chrome inside a framed-accent surface: at rest it shows a soft alpha-only wash of
     * the current [org.melmevik.design.ui.theme.TextColorTokens.textColor] plus a faint ring of
     * that same tint; it brightens on hover.
     */
    Hairline,

    /**
     * Transparent at rest; hover reveals a neutral glass pane. Like [Overlay], mostly transparent
     * at rest, so it inherits the background it sits on.
     */
    Glass,
}
