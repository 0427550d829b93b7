package org.melmevik.design.ui.internal.components

import androidx.compose.ui.MotionDurationScale
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * The Animations setting as a [MotionDurationScale]: added to a composition's coroutine context,
 * Compose animations run at normal speed while [animations] is on and finish at once while it is
 * off.
 */
object AnimationsMotionScale : MotionDurationScale {
    @JvmStatic
    var animations: Boolean by mutableStateOf(true)

    override val scaleFactor: Float get() = if (animations) 1f else 0f
}
