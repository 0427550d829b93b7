/*
 * Wraps one logo path in a value with structural equality.
 */
package org.melmevik.design.ui.internal.themes

data class UIBranding(
    val logoPath: String
)
