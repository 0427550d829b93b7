package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudGroup

/** The shared Layout tab: position and scale, and padding. */
@Composable
internal fun SharedLayoutContent(query: String, group: HudGroup?, huds: List<Hud>, edits: SharedEdits) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        PositionAndScale(huds = huds, query = query, group = group)
        SharedPadding(huds = huds, query = query)
    }
}

/** The shared Style tab: the settings that change how a HUD looks, such as text and background styling. */
@Composable
internal fun SharedStyleContent(query: String, group: HudGroup?, huds: List<Hud>, edits: SharedEdits) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
        SharedCard(SharedSection.Text, huds, query, edits)
        // Only the Background card receives the group; the Text card resolves from the HUDs alone.
        SharedCard(SharedSection.Background, huds, query, edits, group)
    }
}

private fun sharedPaddingPerSide(perSide: MutableState<Boolean>): Boolean {
    return perSide.value
}

private fun setSharedPaddingPerSide(perSide: MutableState<Boolean>, value: Boolean) {
    perSide.value = value
}

/**
 * One labeled padding control: resolves the option across the selected HUDs, marks it as mixed when they disagree,
 * and applies changes through [edit] with [write].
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
    val value = option.resolve(huds)
    LabeledControl(label, value.isMixed) {
        // Each amount change passes this control's per-side writer to edit along with the amount,
        // so one edit path serves every padding side.
        AmountControl(value, option, huds, width) { amount -> edit(write, amount) }
    }
}

/** Reads the current display revision. */
private fun displayRevision(revision: MutableIntState): Int {
    // intValue reads the primitive Int directly, avoiding the boxing that the generic value
    // accessor would incur.
    return revision.intValue
}

private fun setDisplayRevision(revision: MutableIntState, value: Int) {
    revision.intValue = value
}

/** One content body: remembers an edit transaction and hands it, with the resolved HUDs, to [content]. */
@Composable
private fun sharedContentBody(content: @Composable (huds: List<Hud>, edits: SharedEdits) -> Unit, huds: List<Hud>) {
    // Remembered so the same edit transaction survives recomposition; a fresh SharedEdits is
    // created only when this body enters the composition again.
    val edits = remember { SharedEdits() }
    content(huds, edits)
}
