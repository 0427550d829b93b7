package org.melmevik.oneconfig.internal.ui.hud.screens

import androidx.compose.ui.geometry.Offset
import org.melmevik.oneconfig.api.hud.v1.Hud

/**
 * A press that has not yet resolved into a click or a drag.
 *
 * @property wasSelected whether [hud] was already selected when the press started.
 * @property selectionBefore the selection captured when the press started.
 * @property cyclesOnClick whether a click on this press cycles through the stack instead of re-selecting.
 */
internal class PendingPress(
    val hud: Hud,
    val unit: Set<Hud>,
    val origin: Offset,
    val wasSelected: Boolean,
    val narrowsSelection: Boolean,
    val detachIntent: Boolean,
    val selectionBefore: Set<Hud>,
    val cyclesOnClick: Boolean,
)
