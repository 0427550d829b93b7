/*
 * Exposes optionCountLabel as a function reference value named groupedSectionOptionCount.
 */
package org.melmevik.oneconfig.internal.ui.screens

internal val groupedSectionOptionCount = ::optionCountLabel
