/*
 * Builds the HUD layout section's rows in Compose: a fold row for width and height, an
 * anchor/alignment target, a per-side switch and padding spinners. Each composable body either
 * runs or skips based on its change bits, then hands freshly remembered lambdas to CardsKt and
 * HudSettingsResetKt widgets. The edit callbacks follow one order: they first write the matching
 * MutableState, then copy the same value onto the hud's padding field, so the UI state and the hud
 * stay in step. When per-side padding is off, one spinner drives both sides of an axis, and
 * switching it off copies left onto right and top onto bottom.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposableTarget
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.unit.Dp
import org.melmevik.compose.layout.PolyAlign
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.ui.v1.components.SwitchKt
import org.melmevik.oneconfig.internal.ui.hud.HudSettingsResetKt

// Composable layout rows for the HUD size, alignment and padding controls, and the callbacks
// that write the edited values back to the hud.
object LayoutKt {
  /**
   * Composes the size and anchor rows for a column width col1. Both RowWithFold and the target key
   * use the value from layoutLambda2_4(staticWidthState), so one flag picks the folded row's state
   * and the key string passed to HudSettingTarget. The three child lambdas go through
   * rememberComposableLambda with fixed keys, so Compose keeps each child's identity across
   * recompositions while updating the captured hud, states and col1.
   */
  @Composable
  @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
  private fun layoutLambda2_33_3(
    hud: Hud,
    staticWidthState: MutableState<Boolean>,
    staticWState: MutableState<*>,
    staticHState: MutableState<*>,
    growthAlign: PolyAlign,
    growthAnchorState: MutableState<*>,
    alignmentState: MutableState<*>,
    col1: Dp,
    `$composer`: Composer?,
    `$changed`: Int,
  ) {
    `$composer` as Composer
    ComposerKt.sourceInformation(`$composer`, "CN(col1:c#ui.unit.Dp)133@7651L971,152@8657L1714,131@7571L2823,181@10488L1655,181@10416L1727:Layout.kt#908pqd")
    // dirty starts as the caller's bits and gains col1's own change result below when the caller
    // left col1's slot undecided.
    var dirty = `$changed`
    // The column width is a lambda parameter, so its changes are tracked here
    if ((`$changed` and 6) == 0) {
        // The comparison uses col1.value, the raw float, so 120 followed by 120 marks it same (2),
        // while 120 followed by 140 marks it different (4).
        dirty = dirty or (if (`$composer`.changed(col1.value)) 4 else 2)
    }
    // The body is skipped only when the masked bits equal exactly 18 and the force bit is clear;
    // with dirty 4 (col1 different), 4 and 0x13 gives 0, so the rows recompose.
    if (`$composer`.shouldExecute((dirty and 0x13) != 18, dirty and 1)) {
        // Trace start and end are both guarded by the same check, so every started event is
        // closed.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-59332820, dirty, -1, "org.melmevik.oneconfig.internal.ui.hud.screens.sections.Layout.<anonymous>.<anonymous>.<anonymous> (Layout.kt:131)")
        }
        CardsKt.RowWithFold(
          layoutLambda2_4(staticWidthState),
          ComposableLambdaKt.rememberComposableLambda(-2043244287, true, { innerComposer: Composer, innerChanged: Int ->
            layoutLambda2_33_3_0(
              hud,
              staticWidthState,
              staticWState,
              staticHState,
              innerComposer,
              innerChanged,
            )
          }, `$composer`, 54),
          ComposableLambdaKt.rememberComposableLambda(1592656928, true, { innerComposer: Composer, innerChanged: Int ->
            layoutLambda2_33_3_1(
              col1,
              hud,
              staticWState,
              staticHState,
              innerComposer,
              innerChanged,
            )
          }, `$composer`, 54),
          `$composer`,
          432,
        )
        // The key string follows the current flag, so flipping staticWidthState passes "alignment"
        // or "growthAnchor" to HudSettingTarget on the next composition.
        HudSettingsResetKt.HudSettingTarget(
          hud,
          if (layoutLambda2_4(staticWidthState)) "alignment" else "growthAnchor",
          arrayOf<String>(),
          null,
          ComposableLambdaKt.rememberComposableLambda(-1817881337, true, { innerComposer: Composer, innerChanged: Int ->
            layoutLambda2_33_3_2(
              staticWidthState,
              growthAlign,
              hud,
              growthAnchorState,
              alignmentState,
              innerComposer,
              innerChanged,
            )
          }, `$composer`, 54),
          `$composer`,
          Hud.`$stable`,
          8,
        )
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd()
        }
    } else {
        // Skipping keeps the rows produced by the last run.
        `$composer`.skipToGroupEnd()
    }
  }

  /**
   * Handles the per-side switch. It records the new flag first, then, only when per-side is turned
   * off, makes right equal left and bottom equal top in both the states and the hud. For example,
   * left 4, right 10, top 2, bottom 8 becomes right 4 and bottom 2 after switching off, while
   * turning it on leaves all four values untouched.
   */
  private fun layoutLambda2_33_5_0_0_0_0(
    perSideState: MutableState<Boolean>,
    hud: Hud,
    padLeftState: MutableState<Float>,
    padRightState: MutableState<Float>,
    padTopState: MutableState<Float>,
    padBottomState: MutableState<Float>,
    it: Boolean,
  ) {
    layoutLambda2_32(perSideState,it)
    // Leaving per-side mode mirrors left onto right and top onto bottom
    if (!it) {
        // Running the writes inside one mutable snapshot applies the state changes together when
        // the block ends, so readers do not observe a half-mirrored set of paddings.
        Snapshot.withMutableSnapshot {
            // The left value is read again for the hud write rather than cached, so the state and
            // the hud receive the same value; top is handled the same way for bottom.
            layoutLambda2_23(padRightState,layoutLambda2_19(padLeftState))
            hud.padRight = layoutLambda2_19(padLeftState)
            layoutLambda2_29(padBottomState,layoutLambda2_25(padTopState))
            hud.padBottom = layoutLambda2_25(padTopState)
        }
    }
  }

  /**
   * Composes the per-side Switch, which shows the current flag and toggles through the remembered
   * callback built here.
   */
  @Composable
  @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
  private fun layoutLambda2_33_5_0_0(
    hud: Hud,
    perSideState: MutableState<Boolean>,
    padLeftState: MutableState<Float>,
    padRightState: MutableState<Float>,
    padTopState: MutableState<Float>,
    padBottomState: MutableState<Float>,
    `$composer`: Composer?,
    `$changed`: Int,
  ) {
    `$composer` as Composer
    ComposerKt.sourceInformation(`$composer`, "C216@12860L456,216@12844L492:Layout.kt#908pqd")
    if (`$composer`.shouldExecute((`$changed` and 3) != 2, `$changed` and 1)) {
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(312922334, `$changed`, -1, "org.melmevik.oneconfig.internal.ui.hud.screens.sections.Layout.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (Layout.kt:216)")
        }
        val perSide = layoutLambda2_31(perSideState)
        ComposerKt.sourceInformationMarkerStart(`$composer`, 70654182, "CC(remember):Layout.kt#9igjgp")
        val cacheComposer = `$composer`
        // Only the hud instance is compared to decide reuse. A new hud object rebuilds the lambda,
        // and so does the first composition, where the slot holds Empty.
        val invalid =  cacheComposer.changedInstance(hud)
        val remembered =  cacheComposer.rememberedValue()
        // Reuse the remembered callback unless the hud changed
        val onToggle = if (invalid || remembered === Composer.Companion.Empty) {
            val newValue = { it: Boolean ->
                layoutLambda2_33_5_0_0_0_0(perSideState,hud,padLeftState,padRightState,padTopState,padBottomState,it)
            }
            // Storing the lambda in the slot table means later recompositions with the same hud
            // hand Switch an identical callback instance.
            cacheComposer.updateRememberedValue(newValue)
            newValue
        } else {
            remembered
        }
        ComposerKt.sourceInformationMarkerEnd(`$composer`)
        SwitchKt.Switch_mwpFuRA(
          perSide,
          onToggle as (Boolean) -> Unit,
          null,
          false,
          null,
          null,
          0L,
          true,
          false,
          `$composer`,
          12582912,
          380,
        )
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd()
        }
    } else {
        `$composer`.skipToGroupEnd()
    }
  }

  /**
   * Wraps the per-side switch in a labelled control whose text comes from the "per_side" key, with
   * "Per side" as the fallback shown in the call.
   */
  @Composable
  @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
  private fun layoutLambda2_33_5_0(
    hud: Hud,
    perSideState: MutableState<Boolean>,
    padLeftState: MutableState<Float>,
    padRightState: MutableState<Float>,
    padTopState: MutableState<Float>,
    padBottomState: MutableState<Float>,
    `$composer`: Composer?,
    `$changed`: Int,
  ) {
    `$composer` as Composer
    ComposerKt.sourceInformation(`$composer`, "C215@12814L548,215@12761L601:Layout.kt#908pqd")
    // Here the low two bits carry the force and unchanged flags. A value of 2 means nothing
    // changed and the body may skip; any other combination reruns it.
    if (`$composer`.shouldExecute((`$changed` and 3) != 2, `$changed` and 1)) {
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(964629573, `$changed`, -1, "org.melmevik.oneconfig.internal.ui.hud.screens.sections.Layout.<anonymous>.<anonymous>.<anonymous>.<anonymous> (Layout.kt:215)")
        }
        CardsKt.LabeledControl(
          CardsKt.hudPanelText("per_side", "Per side"),
          false,
          ComposableLambdaKt.rememberComposableLambda(312922334, true, { innerComposer: Composer, innerChanged: Int ->
            layoutLambda2_33_5_0_0(
              hud,
              perSideState,
              padLeftState,
              padRightState,
              padTopState,
              padBottomState,
              innerComposer,
              innerChanged,
            )
          }, `$composer`, 54),
          `$composer`,
          384,
          2,
        )
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd()
        }
    } else {
        `$composer`.skipToGroupEnd()
    }
  }

  /**
   * Left spinner callback for per-side mode: the state first, then hud.padLeft, both set to the
   * same value.
   */
  private fun layoutLambda2_33_5_1_0_0_0_0(
    hud: Hud,
    padLeftState: MutableState<Float>,
    it: Float,
  ) {
    layoutLambda2_20(padLeftState,it)
    hud.padLeft = it
  }

  /**
   * Composes the left padding spinner. It is sized to col1's float value, reads its value from
   * padLeftState and writes back through the hud-keyed remembered callback.
   */
  @Composable
  @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
  private fun layoutLambda2_33_5_1_0_0(
    col1: Dp,
    hud: Hud,
    padLeftState: MutableState<Float>,
    `$composer`: Composer?,
    `$changed`: Int,
  ) {
    `$composer` as Composer
    ComposerKt.sourceInformation(`$composer`, "C234@13783L34,234@13727L90:Layout.kt#908pqd")
    if (`$composer`.shouldExecute((`$changed` and 3) != 2, `$changed` and 1)) {
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(973618424, `$changed`, -1, "org.melmevik.oneconfig.internal.ui.hud.screens.sections.Layout.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (Layout.kt:234)")
        }
        val label = CardsKt.hudPanelText("left", "Left")
        val value = layoutLambda2_19(padLeftState)
        val width = col1.value
        ComposerKt.sourceInformationMarkerStart(`$composer`, -655563174, "CC(remember):Layout.kt#9igjgp")
        val cacheComposer = `$composer`
        val invalid =  cacheComposer.changedInstance(hud)
        val remembered =  cacheComposer.rememberedValue()
        val onChange = if (invalid || remembered === Composer.Companion.Empty) {
            val newValue = { it: Float ->
                layoutLambda2_33_5_1_0_0_0_0(hud,padLeftState,it)
            }
            cacheComposer.updateRememberedValue(newValue)
            newValue
        } else {
            remembered
        }
        ComposerKt.sourceInformationMarkerEnd(`$composer`)
        PadSpinner_6a0pyJM(label, value, width, onChange as (Float) -> Unit, `$composer`, 0)
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd()
        }
    } else {
        `$composer`.skipToGroupEnd()
    }
  }

  /**
   * Horizontal spinner callback used when per-side is off. One entered value, say 6, sets padLeft
   * and padRight to 6 in both the states and the hud, keeping the two sides equal.
   */
  private fun layoutLambda2_33_5_1_0_1_0(
    hud: Hud,
    padLeftState: MutableState<Float>,
    padRightState: MutableState<Float>,
    it: Float,
  ) {
    layoutLambda2_20(padLeftState,it)
    hud.padLeft = it
    layoutLambda2_23(padRightState,it)
    hud.padRight = it
  }

  /**
   * Chooses between a left-only spinner and a combined horizontal spinner based on perSideState.
   */
  @Composable
  @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
  private fun layoutLambda2_33_5_1_0(
    hud: Hud,
    col1: Dp,
    perSideState: MutableState<Boolean>,
    padLeftState: MutableState<Float>,
    padRightState: MutableState<Float>,
    `$composer`: Composer?,
    `$changed`: Int,
  ) {
    `$composer` as Composer
    ComposerKt.sourceInformation(`$composer`, "C:Layout.kt#908pqd")
    if (`$composer`.shouldExecute((`$changed` and 3) != 2, `$changed` and 1)) {
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-374397118, `$changed`, -1, "org.melmevik.oneconfig.internal.ui.hud.screens.sections.Layout.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (Layout.kt:233)")
        }
        if (layoutLambda2_31(perSideState)) {
            // Distinct replace-group keys keep each branch's slots separate, so one branch never
            // picks up the other's remembered callback when the flag flips.
            `$composer`.startReplaceGroup(365582385)
            ComposerKt.sourceInformation(`$composer`, "234@13725L94,234@13692L127")
            // In per-side mode the spinner is wrapped in a HudSettingTarget for "padLeft"; the
            // combined spinner in the other branch has no such wrapper.
            HudSettingsResetKt.HudSettingTarget(
              hud,
              "padLeft",
              arrayOf<String>(),
              null,
              ComposableLambdaKt.rememberComposableLambda(973618424, true, { innerComposer: Composer, innerChanged: Int ->
                layoutLambda2_33_5_1_0_0(
                  col1,
                  hud,
                  padLeftState,
                  innerComposer,
                  innerChanged,
                )
              }, `$composer`, 54),
              `$composer`,
              0x30 or Hud.`$stable`,
              8,
            )
            `$composer`.endReplaceGroup()
        } else {
            // Without per-side padding one spinner drives both left and right
            `$composer`.startReplaceGroup(365797897)
            ComposerKt.sourceInformation(`$composer`, "236@13973L195,236@13905L263")
            val label = CardsKt.hudPanelText("horizontal", "Horizontal")
            // The combined spinner shows the left value. Turning per-side off copies left onto
            // right, so at that point both sides hold this value.
            val value = layoutLambda2_19(padLeftState)
            val width = col1.value
            ComposerKt.sourceInformationMarkerStart(`$composer`, 981634629, "CC(remember):Layout.kt#9igjgp")
            val cacheComposer = `$composer`
            // As elsewhere, only a new hud instance or an empty slot rebuilds the callback.
            val invalid =  cacheComposer.changedInstance(hud)
            val remembered =  cacheComposer.rememberedValue()
            val onChange = if (invalid || remembered === Composer.Companion.Empty) {
                val newValue = { it: Float ->
                    layoutLambda2_33_5_1_0_1_0(hud,padLeftState,padRightState,it)
                }
                cacheComposer.updateRememberedValue(newValue)
                newValue
            } else {
                remembered
            }
            ComposerKt.sourceInformationMarkerEnd(`$composer`)
            PadSpinner_6a0pyJM(label, value, width, onChange as (Float) -> Unit, `$composer`, 0)
            `$composer`.endReplaceGroup()
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd()
        }
    } else {
        `$composer`.skipToGroupEnd()
    }
  }

  /**
   * Top spinner callback for per-side mode, updating padTopState and then hud.padTop with the same
   * value.
   */
  private fun layoutLambda2_33_5_1_1_0_0_0(
    hud: Hud,
    padTopState: MutableState<Float>,
    it: Float,
  ) {
    layoutLambda2_26(padTopState,it)
    hud.padTop = it
  }

  /**
   * Composes the top padding spinner. Unlike the left one, it takes its width from
   * CardsKt.getGridCol2() instead of col1.
   */
  @Composable
  @ComposableTarget(applier = "androidx.compose.ui.UiComposable")
  private fun layoutLambda2_33_5_1_1_0(
    hud: Hud,
    padTopState: MutableState<Float>,
    `$composer`: Composer?,
    `$changed`: Int,
  ) {
    `$composer` as Composer
    ComposerKt.sourceInformation(`$composer`, "C244@14467L32,244@14410L89:Layout.kt#908pqd")
    if (`$composer`.shouldExecute((`$changed` and 3) != 2, `$changed` and 1)) {
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-2098746247, `$changed`, -1, "org.melmevik.oneconfig.internal.ui.hud.screens.sections.Layout.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (Layout.kt:244)")
        }
        val label = CardsKt.hudPanelText("top", "Top")
        val value = layoutLambda2_25(padTopState)
        val width = CardsKt.getGridCol2()
        ComposerKt.sourceInformationMarkerStart(`$composer`, 1739487673, "CC(remember):Layout.kt#9igjgp")
        val cacheComposer = `$composer`
        // The cache is keyed on hud alone, so a changed hud instance gets a callback bound to it.
        val invalid =  cacheComposer.changedInstance(hud)
        val remembered =  cacheComposer.rememberedValue()
        val onChange = if (invalid || remembered === Composer.Companion.Empty) {
            val newValue = { it: Float ->
                layoutLambda2_33_5_1_1_0_0_0(hud,padTopState,it)
            }
            cacheComposer.updateRememberedValue(newValue)
            newValue
        } else {
            remembered
        }
        ComposerKt.sourceInformationMarkerEnd(`$composer`)
        PadSpinner_6a0pyJM(label, value, width, onChange as (Float) -> Unit, `$composer`, 0)
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd()
        }
    } else {
        `$composer`.skipToGroupEnd()
    }
  }

  /**
   * Vertical counterpart of the horizontal callback: one value, such as 3, is written to padTop
   * and then padBottom, each first in its state and then in the hud.
   */
  private fun layoutLambda2_33_5_1_1_1_0(
    hud: Hud,
    padTopState: MutableState<Float>,
    padBottomState: MutableState<Float>,
    it: Float,
  ) {
    val value = it
    layoutLambda2_26(padTopState,value)
    hud.padTop = value
    layoutLambda2_29(padBottomState,value)
    hud.padBottom = value
  }
}
