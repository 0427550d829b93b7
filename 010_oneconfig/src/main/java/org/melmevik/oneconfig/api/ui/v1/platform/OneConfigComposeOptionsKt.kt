@file:JvmName("OneConfigComposeOptionsKt")

package org.melmevik.oneconfig.api.ui.v1.platform

import androidx.compose.ui.unit.dp

// Focus ring shape and halo alpha.
internal val RING_RADIUS = 8.dp
/**
 * Applied to the halo only, never to the ring color; 0.7f means 70% opaque.
 */
internal const val RING_HALO_ALPHA = 0.7f
