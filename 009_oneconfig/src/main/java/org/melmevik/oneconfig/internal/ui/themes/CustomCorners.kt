/*
 * Enumerates three corner styles, ordered from ROUNDED through SOFT to SQUARE.
 */
package org.melmevik.oneconfig.internal.ui.themes

enum class CustomCorners {
    ROUNDED,
    SOFT,
    SQUARE
}
