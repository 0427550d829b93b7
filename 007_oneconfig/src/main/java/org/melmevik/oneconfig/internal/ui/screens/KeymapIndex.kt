/*
 * Groups KeyBinding lists by key code and by mouse button code.
 */
package org.melmevik.oneconfig.internal.ui.screens

internal class KeymapIndex(val keys: Map<Int, List<KeyBinding>>, val mouse: Map<Int, List<KeyBinding>>)
