package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Composable
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.componentsBridge

/**
 * A small selectable label used for tag-style choices. [onClick] is called when it is clicked.
 *
 * [icon] is an optional icon for the chip; pass null for a text-only chip.
 */
@ExperimentalOneConfigUiApi
@Composable
fun Chip(label: String, selected: Boolean, onClick: () -> Unit): Unit = componentsBridge().Chip(label, selected, null, onClick)

/**
 * Same as the overload above but with an icon; passing null gives the text-only chip, just like
 * the three-argument form.
 */
@ExperimentalOneConfigUiApi
@Composable
fun Chip(label: String, selected: Boolean, icon: String?, onClick: () -> Unit): Unit = componentsBridge().Chip(label, selected, icon, onClick)
