/*
 * Holds one strip tab's value, its display label and an optional count, which defaults to null.
 */
package org.melmevik.oneconfig.internal.ui.components

class StripTab<T>(
    val value: T,
    val label: String,
    val count: Int? = null,
)
