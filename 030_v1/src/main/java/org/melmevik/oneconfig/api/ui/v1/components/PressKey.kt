package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.input.pointer.PointerId

/**
 * A pointer press, identified by its pointer [id] and the [uptime] it happened at.
 */
public data class PressKey(
    val id: PointerId,
    val uptime: Long,
)
