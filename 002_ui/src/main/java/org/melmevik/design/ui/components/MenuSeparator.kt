package org.melmevik.design.ui.components

import org.melmevik.design.ui.ExperimentalDesignUiApi

/** A divider for structural separation in a menu. */
@ExperimentalDesignUiApi
data object MenuSeparator : MenuEntry
