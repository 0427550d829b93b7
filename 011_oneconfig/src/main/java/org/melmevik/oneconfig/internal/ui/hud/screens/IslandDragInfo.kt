/*
 * A plain holder of a title, x and y coordinates, and shortcut string pairs.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens

import kotlin.Pair

class IslandDragInfo(val title: String, val x: Int, val y: Int, val shortcuts: List<Pair<String, String>>)
