/*
 * Sets the given WordFit's sp to a fixed 12f, replacing any earlier value.
 */
package org.melmevik.oneconfig.internal.ui.screens

internal suspend fun setWordFitSp(wordFit: WordFit) {
    wordFit.sp = 12f
}
