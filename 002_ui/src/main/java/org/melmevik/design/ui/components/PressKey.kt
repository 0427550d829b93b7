/*
 * Pairs a pointer id with an uptime; equality compares both fields.
 */
package org.melmevik.design.ui.components

import androidx.compose.ui.input.pointer.PointerId

data class PressKey(val id: PointerId, val uptime: Long)
