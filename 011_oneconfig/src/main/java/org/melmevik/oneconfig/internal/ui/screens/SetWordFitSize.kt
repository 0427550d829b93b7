/*
 * Sets a WordFit's sp to a fixed 12f, nothing else.
 */
package org.melmevik.oneconfig.internal.ui.screens

internal fun WordFit.setWordFitSize() {
    sp = 12f
}
