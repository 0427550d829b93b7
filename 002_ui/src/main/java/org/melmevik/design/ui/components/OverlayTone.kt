package org.melmevik.design.ui.components

import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * The scrim's tint direction. [Darken] and [Lighten] force a direction; [Auto]
 * picks one.
 */
@ExperimentalDesignUiApi
enum class OverlayTone { Auto, Darken, Lighten }
