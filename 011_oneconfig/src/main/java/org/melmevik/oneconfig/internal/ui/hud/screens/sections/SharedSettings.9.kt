package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.unit.Dp
import org.melmevik.design.ui.components.Switch
import org.melmevik.oneconfig.api.hud.v1.Hud

@Composable
internal fun SharedPadding(huds: List<Hud>, col1: Dp) {
  // bumped after every write so the shared values below are re-read from the HUDs
  var revision by remember(huds) { mutableIntStateOf(0) }
  var perSide by remember(huds) { mutableStateOf(false) }

  // Every slider write goes through here: it applies the value to all HUDs, then bumps revision so
  // the four amounts below are recomputed.
  val edit = remember(huds) {
    { write: (Hud, Float) -> Unit, value: Float ->
      huds.setShared(value, write)
      revision++
    }
  }

  // Keyed on revision as well as huds, because the HUD fields are re-read only when a key changes.
  val left = remember(huds, revision) { huds.sharedAmount { it.padLeft } }
  val top = remember(huds, revision) { huds.sharedAmount { it.padTop } }
  val right = remember(huds, revision) { huds.sharedAmount { it.padRight } }
  val bottom = remember(huds, revision) { huds.sharedAmount { it.padBottom } }

  @Composable
  fun Pad(label: String, amount: SharedAmount, width: Dp, set: (Hud, Float) -> Unit) {
    SharedSlider(huds, label, amount, width) { value -> edit(set, value) }
  }

  Column {
    GridRow(col1, {
      if (perSide) {
        Pad("Left", left, col1, remember { { h: Hud, v: Float -> h.padLeft = v } })
      } else {
        // This slider shows left's shared amount but writes left and right together. Vertical does
        // the same with top and bottom.
        Pad("Horizontal", left, col1, remember {
          { h: Hud, v: Float ->
            h.padLeft = v
            h.padRight = v
          }
        })
      }
    }, {
      if (perSide) {
        Pad("Top", top, gridCol2, remember { { h: Hud, v: Float -> h.padTop = v } })
      } else {
        Pad("Vertical", top, gridCol2, remember {
          { h: Hud, v: Float ->
            h.padTop = v
            h.padBottom = v
          }
        })
      }
    }) {
      LabeledControl("Per side") {
        Switch(perSide, remember(huds) {
          { it: Boolean ->
            perSide = it
            // Only turning per-side off rewrites values. Turning it on keeps the current sides.
            if (!it) {
              // leaving per-side mode: mirror left/top onto right/bottom so both sides match again
              Snapshot.withMutableSnapshot {
                huds.forEach { h ->
                  h.padRight = h.padLeft
                  h.padBottom = h.padTop
                }
              }
              revision++
            }
          }
        }, compact = true)
      }
    }
    if (perSide) {
      GridRow(col1, {
        Pad("Right", right, col1, remember { { h: Hud, v: Float -> h.padRight = v } })
      }, {
        Pad("Bottom", bottom, gridCol2, remember { { h: Hud, v: Float -> h.padBottom = v } })
      }) {}
    }
  }
}
