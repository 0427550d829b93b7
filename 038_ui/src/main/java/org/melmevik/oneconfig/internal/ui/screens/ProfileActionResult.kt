/*
 * Holds the outcome of a profile action: a nullable profile list and a nullable failure.
 */
package org.melmevik.oneconfig.internal.ui.screens

internal data class ProfileActionResult(
    val profiles: List<UiProfile>?,
    val failure: Throwable?,
)
