package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudGroup

/**
 * One padding row of [SharedPadding]: the [option] resolved across [huds], shown as a labeled
 * control that is marked when the HUDs disagree.
 */
@Composable
private fun SharedPaddingPad(
    huds: List<Hud>,
    edit: ((Hud, Float) -> Unit, Float) -> Int,
    label: String,
    option: SharedAmount,
    width: Dp,
    write: (Hud, Float) -> Unit,
) {
    // Resolved once per recomposition and handed to both the mixed marker and the content, so the
    // two always read the same value.
    val value = option.resolve(huds)
    LabeledControl(label, isMixed(value)) {
        SharedPaddingPadContent(value, option, huds, edit, write, width)
    }
}

/** Runs [content] for [list] with one [SharedEdits] kept across recompositions. */
@Composable
private fun SharedContentBody(
    content: @Composable (List<Hud>, SharedEdits) -> Unit,
    list: List<Hud>,
) {
    // With no keys, remember keeps this same instance even when list changes to other HUDs; it is
    // only dropped when this call leaves the composition.
    val edits = remember { SharedEdits() }
    content(list, edits)
}

/** The shared layout sections: [PositionAndScale] and [SharedPadding]. */
@Composable
private fun SharedLayoutBody(
    huds: List<Hud>,
    query: String,
    group: HudGroup?,
    edits: SharedEdits,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        PositionAndScale(huds, query, group)
        SharedPadding(huds, query)
    }
}

/** The Text and Background cards; only the Background card is given the group. */
@Composable
private fun SharedStyleBody(
    huds: List<Hud>,
    query: String,
    group: HudGroup?,
    edits: SharedEdits,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        SharedCard(SharedSection.Text, huds, query, edits)
        SharedCard(SharedSection.Background, huds, query, edits, group)
    }
}
