/*
 * Groups the entries listed under one titled section, keyed by a nullable mod id.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

internal class HudLibrarySection(
    val modId: String?,
    val title: String,
    val entries: List<HudLibraryEntry>,
)
