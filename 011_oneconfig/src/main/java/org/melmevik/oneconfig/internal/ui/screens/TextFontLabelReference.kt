/*
 * Exposes textFontLabel as a function reference value that callers can pass around.
 */
package org.melmevik.oneconfig.internal.ui.screens

internal val textFontLabelReference = ::textFontLabel
