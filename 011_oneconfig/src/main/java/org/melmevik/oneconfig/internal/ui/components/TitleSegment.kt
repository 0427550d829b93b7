/*
 * Pairs a title segment's text with an optional route, both typed as Any.
 */
package org.melmevik.oneconfig.internal.ui.components

internal data class TitleSegment(
    val text: Any,
    val route: Any? = null,
)
