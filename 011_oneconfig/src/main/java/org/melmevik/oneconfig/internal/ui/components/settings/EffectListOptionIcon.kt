/*
 * Adapts EffectIcon to the three-argument icon shape that list options take. It draws the icon
 * from the id and modifier and ignores the descriptor.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import org.melmevik.oneconfig.internal.ui.components.effect.EffectDescriptor
import org.melmevik.oneconfig.internal.ui.components.effect.EffectIcon

internal val EffectListOptionIcon: @Composable (id: String, descriptor: EffectDescriptor?, modifier: Modifier) -> Unit =
    { id, _, modifier ->
        EffectIcon(id, modifier = modifier)
    }
