package org.melmevik.design.ui.components

import org.melmevik.design.ui.ExperimentalDesignUiApi

/** Where a tab's [Tab.trailing] content goes. */
@ExperimentalDesignUiApi
enum class TabBadgePlacement {
    /** After the label. */
    Inline,

    /** On the tab's end edge. */
    Corner,

    /**
     * Drawn by the component from [Tab.count], only on the selected tab. Supplying [Tab.trailing] on one
     * replaces this.
     */
    Count,
}
