/*
 * Lists the two alignments for a select's shown value.
 */
package org.melmevik.design.ui.components

import org.melmevik.design.ui.ExperimentalDesignUiApi

@ExperimentalDesignUiApi
enum class SelectValueAlignment { Start, End }
