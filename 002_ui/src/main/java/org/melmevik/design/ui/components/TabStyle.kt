package org.melmevik.design.ui.components

import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * Visual variant of a [Tabs] group.
 */
@ExperimentalDesignUiApi
enum class TabStyle { Pill, Underline, Segmented, Chips }
