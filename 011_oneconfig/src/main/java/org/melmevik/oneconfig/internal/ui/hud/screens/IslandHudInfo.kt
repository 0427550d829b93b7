/*
 * Holds a HUD's title, an optional subtitle, and hidden and canDelete flags.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

class IslandHudInfo(val title: String, val subtitle: String?, val hidden: Boolean, val canDelete: Boolean)
