/*
 * Holds one composable for the hotwire add screen that emits nothing.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.Composable

@Composable
internal fun hotwireAddEmpty() {}
