package org.melmevik.oneconfig.internal.ui.screens

/**
 * One bindable key on the board: its [id], its display [label], its key [code] (may be null),
 * whether it is a [mouse] button, and the [bindings] on it.
 */
internal class KeyTarget(
    val id: String,
    val label: String,
    val code: Int?,
    val mouse: Boolean,
    val bindings: List<KeyBinding>,
)
