package org.melmevik.oneconfig.internal.ui.components.effect

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/** Renders an effect through [EffectIcon] using the effect's id. */
internal val EffectVisualsLambda: @Composable (effect: EffectDescriptor, modifier: Modifier, alpha: Float) -> Unit =
    { effect, modifier, alpha -> EffectIcon(effect.id, modifier, alpha) }
