/*
 * Lists the two tones a selection ring can be drawn in.
 */
package org.melmevik.design.ui.components

import org.melmevik.design.ui.ExperimentalDesignUiApi

@ExperimentalDesignUiApi
enum class SelectionRingTone { Accent, Text }
