/*
 * Lists the two styles a select can show while open.
 */
package org.melmevik.design.ui.components

import org.melmevik.design.ui.ExperimentalDesignUiApi

@ExperimentalDesignUiApi
enum class SelectOpenStyle { Tint, Accent }
