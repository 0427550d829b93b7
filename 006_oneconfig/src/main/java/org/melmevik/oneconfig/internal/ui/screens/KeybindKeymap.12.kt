package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.min
import org.melmevik.oneconfig.api.ui.v1.components.SurfaceKind
import org.melmevik.oneconfig.api.ui.v1.components.themedSurface

// Sizes the key blocks to the available width, picking the first block set whose unit
// is not below MIN_UNIT (or the last set), then places the keys and the mouse body.
@Composable
internal fun BoxWithConstraintsScope.keybindKeymapContent(
    layout: KeyboardLayout,
    wordFit: WordFit,
    conflicting: Set<Any>,
    index: KeymapIndex,
    mouseTargets: List<KeyTarget>,
) {
    // Each of the two cards is padded on both sides, so four CASE_PADDING widths are not available
    // to keys.
    val available = maxWidth - CASE_PADDING * 4
    val sets = blockSets(layout)
    val unitFor: (List<KeyBlock>) -> Dp = remember(available) {
        { blocks -> keybindKeymapWidth(available, blocks) }
    }
    // If no block set reaches MIN_UNIT, the last set is used, so the unit can end up below
    // MIN_UNIT.
    val set = sets.firstOrNull { unitFor(it) >= MIN_UNIT } ?: sets.last()
    // Caps the key size so wide windows do not enlarge keys past MAX_UNIT.
    val unit = min(MAX_UNIT, unitFor(set))

    // Restarts only when the unit changes, not on every recomposition.
    LaunchedEffect(unit) {
        keybindKeymapLaunch(wordFit)
    }

    Row(
        horizontalArrangement = Arrangement.spacedBy(unit * 0.6f),
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            modifier = Modifier
                .themedSurface(SurfaceKind.Card)
                .padding(CASE_PADDING)
                .size(width = unit * set.totalWidth(), height = unit * 6.25f - KEY_GAP),
        ) {
            var left = 0f
            set.forEach { block ->
                block.keys.forEach { spec ->
                    val target = keybindKeymapTarget(index, spec)
                    PlacedKey(spec, target, target.state(conflicting), unit, left)
                }
                // Offsets are in key units; the 0.6 gap between blocks matches the unit * 0.6f
                // spacing between the cards.
                left += block.width + 0.6f
            }
        }

        Box(
            modifier = Modifier
                .themedSurface(SurfaceKind.Card)
                .padding(CASE_PADDING)
                .size(width = unit * 3.4f, height = unit * 6.25f - KEY_GAP),
            contentAlignment = Alignment.Center,
        ) {
            MouseBody(mouseTargets, conflicting, unit)
        }
    }
}
