package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudGroup

// Layout section content: position/scale and padding stacked in a column.
@Composable
private fun SharedLayoutContent(
    huds: List<Hud>,
    @Suppress("UNUSED_PARAMETER") edits: SharedEdits,
    query: String,
    group: HudGroup?,
) = Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
    // Call order sets the column's top-to-bottom order; only this row receives the group.
    PositionAndScale(huds, query, group)
    SharedPadding(huds, query)
}

// Style section content: text and background cards stacked in a column.
@Composable
private fun SharedStyleContent(
    huds: List<Hud>,
    edits: SharedEdits,
    query: String,
) = Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
    // Both cards get the same edits object; text is emitted first, so it sits above background.
    SharedCard(SharedSection.Text, huds, query, edits)
    SharedCard(SharedSection.Background, huds, query, edits)
}
