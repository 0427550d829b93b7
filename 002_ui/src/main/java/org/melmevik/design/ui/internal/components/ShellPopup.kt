package org.melmevik.design.ui.internal.components

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties
import org.melmevik.design.ui.a11y.Motion

/** Scale a shell popup grows from while it enters. */
private const val SHELL_HIDDEN_SCALE = 0.96f

/** The transition of the enclosing [ShellPopup] and the pivot it scales about; null outside one. */
private val LocalShellTransition = staticCompositionLocalOf<Pair<ShellTransition, () -> Offset>?> { null }

/**
 * A popup whose content enters with a short fade and scale about its anchor. Surfaces inside read
 * the transition through [shellTransition].
 */
@Composable
fun ShellPopup(
    positionProvider: PopupPositionProvider,
    onDismiss: (() -> Unit)?,
    properties: PopupProperties = PopupProperties(),
    content: @Composable () -> Unit,
) {
    val pivot = remember { mutableStateOf(Offset.Zero) }
    val position = remember(positionProvider) { ShellPivotPositionProvider(positionProvider, pivot) }
    val progress = remember { Animatable(0f) }
    LaunchedEffect(Unit) { progress.animateTo(1f, Motion.tweenSpec(Motion.fast)) }
    val transition = remember { ShellTransition({ progress.value }, { progress.value }, SHELL_HIDDEN_SCALE) }
    Popup(popupPositionProvider = position, onDismissRequest = onDismiss, properties = properties) {
        CompositionLocalProvider(LocalShellTransition provides (transition to { pivot.value }), content = content)
    }
}

/**
 * Applies the alpha and scale of the enclosing [ShellPopup]'s transition, scaling about the
 * anchor; unchanged outside a shell popup.
 */
@Composable
fun Modifier.shellTransition(): Modifier {
    val (transition, pivot) = LocalShellTransition.current ?: return this
    return graphicsLayer {
        alpha = transition.alpha
        scaleX = transition.scale
        scaleY = transition.scale
        val at = pivot()
        if (size.width > 0f && size.height > 0f) {
            transformOrigin = TransformOrigin(
                (at.x / size.width).coerceIn(0f, 1f),
                (at.y / size.height).coerceIn(0f, 1f),
            )
        }
    }
}
