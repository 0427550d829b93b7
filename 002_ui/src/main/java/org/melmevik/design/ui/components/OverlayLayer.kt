package org.melmevik.design.ui.components

import org.melmevik.design.ui.ExperimentalDesignUiApi

/** Whether the scrim paints over the owning slot's content or behind it. */
@ExperimentalDesignUiApi
enum class OverlayLayer { Over, Behind }
