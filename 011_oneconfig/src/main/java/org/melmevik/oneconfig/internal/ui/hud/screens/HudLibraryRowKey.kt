/*
 * Identifies a row by its section key and first entry, for list keys.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

internal data class HudLibraryRowKey(
    val section: String,
    val first: HudLibraryEntry,
)
