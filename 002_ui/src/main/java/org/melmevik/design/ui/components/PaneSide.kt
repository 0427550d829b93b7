package org.melmevik.design.ui.components

import org.melmevik.design.ui.ExperimentalDesignUiApi

/** [Start]/[End] are the inline edges mirroring under RTL. */
@ExperimentalDesignUiApi
enum class PaneSide { Start, End }
