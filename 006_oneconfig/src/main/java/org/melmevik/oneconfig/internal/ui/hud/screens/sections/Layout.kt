/*
 * Builds the HUD editor's layout panel for one HUD, with cards for position and scale, size and
 * alignment, and padding. Layout repairs the HUD's static size once per HUD, then HudLayoutSection
 * keeps local MutableState copies of the HUD's fields. These copies are set again from the HUD on
 * each composition and handed down to the card builders. Each edit writes both the local copy and
 * the HUD field, usually inside one mutable snapshot. Position edits move the whole designer
 * selection by a delta, bracketed by beginHudMove and endHudMove through a shared moving flag.
 * HUDs marked LegacyHudMarker get only the position card, and scale only when supportsScale is
 * set.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.compose.layout.PolyAlign
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudAnchor
import org.melmevik.oneconfig.api.hud.v1.HudManager
import org.melmevik.oneconfig.api.hud.v1.LegacyHudMarker
import org.melmevik.oneconfig.api.platform.v1.Platform
import org.melmevik.oneconfig.api.ui.v1.components.ControlSize
import org.melmevik.oneconfig.api.ui.v1.components.NumberField
import org.melmevik.oneconfig.api.ui.v1.components.Switch
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.hud.HudPositionTarget
import org.melmevik.oneconfig.internal.ui.hud.HudSettingTarget
import org.melmevik.oneconfig.internal.ui.hud.HudSettingsContent
import org.melmevik.oneconfig.internal.ui.hud.components.AlignmentPicker
import org.melmevik.oneconfig.internal.ui.hud.hudOptionsCanReset
import org.melmevik.oneconfig.internal.ui.hud.repairHudStaticSize
import org.melmevik.oneconfig.internal.ui.hud.resetHudOptions
import org.melmevik.oneconfig.internal.ui.hud.screens.HudEditorViewport
import org.melmevik.oneconfig.internal.ui.hud.screens.beginHudMove
import org.melmevik.oneconfig.internal.ui.hud.screens.designerSelection
import org.melmevik.oneconfig.internal.ui.hud.screens.draggableHuds
import org.melmevik.oneconfig.internal.ui.hud.screens.endHudMove
import org.melmevik.oneconfig.internal.ui.hud.screens.moveHudsBy
import org.melmevik.oneconfig.internal.ui.hud.screens.placementLabel
import org.melmevik.oneconfig.internal.ui.hud.screens.selectionOrigin
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme

/**
 * Setting keys that the Position & Scale card resets or checks; that card also passes
 * resetLocations = true.
 */
private val POSITION_SCALE_OPTIONS = listOf("locked", "useGuiScale", "customScale")
/**
 * Setting keys of the Size & Alignment card; they match the settingId strings given to
 * HudSettingTarget in the size and alignment rows below.
 */
private val SIZE_OPTIONS = listOf("staticWidth", "staticW", "staticH", "alignment", "growthAnchor")
/**
 * Setting keys of the Padding card, one per side, matching the padding targets below.
 */
private val PADDING_OPTIONS = listOf("padLeft", "padRight", "padTop", "padBottom")

/**
 * Renders nothing for a null hud; otherwise wraps the layout section in HudSettingsContent for
 * that HUD.
 */
@Composable
fun Layout(hud: Hud?, query: String) {
    if (hud == null) return
    // Keyed on hud, so repairHudStaticSize runs once per HUD shown, before user edits, and again
    // only when a different HUD is passed.
    LaunchedEffect(hud) { repairHudStaticSize(hud) }
    HudSettingsContent(hud) { HudLayoutSection(hud, query) }
}

/**
 * A labeled numeric padding field; padSpinnerContent already wraps onChange in a mutable snapshot,
 * so callers' several writes land together.
 */
@Composable
fun PadSpinner(label: String, value: Float, width: Dp, onChange: (Float) -> Unit) {
    LabeledControl(label) { padSpinnerContent(value, onChange, width) }
}

/**
 * X and Y fields for the selection's origin, laid out with a caller-supplied third cell in one
 * GridRow.
 */
@Composable
fun HudPositionFields(
    hud: Hud,
    col1: Dp,
    third: @Composable () -> Unit
) {
    HudEditorViewport.observe()
    val selection = designerSelection(hud)
    // Falls back to the whole selection when none of it can be dragged
    val movable = remember(selection) { { draggableHuds(selection).ifEmpty { selection } } }
    // Uses the HUD's own x and y when selectionOrigin yields null.
    val origin = selectionOrigin(movable()) ?: Offset(hud.x, hud.y)
    // True only when nothing in the selection can be dragged; it disables both fields and adds the
    // lock notice handler.
    val locked = draggableHuds(selection).isEmpty()
    val screenW = HudManager.guiScreenWidth
    val screenH = HudManager.guiScreenHeight
    // Shared by startMove and endMove so one scrub causes exactly one beginHudMove and one
    // endHudMove.
    val moving = remember { mutableStateOf(false) }
    val startMove = remember(movable) { { startHudMove(movable, moving) } }
    // endHudMove runs only if a move was begun, so an edit that ends without a scrub start does
    // not end a move that never started.
    val endMove = remember { {
        if (moving.value) {
            moving.value = false
            endHudMove()
        }
    } }
    // Only a locked selection gets the LockNoticeHandler pointer input; otherwise an empty
    // Modifier is passed.
    val lockNotice = if (locked) Modifier.pointerInput(Unit, LockNoticeHandler) else Modifier

    GridRow(
        col1,
        { hudPositionFieldsFirstRow(hud, lockNotice, origin, screenW, locked, movable, selection, col1, startMove, endMove) },
        { hudPositionFieldsSecondRow(hud, lockNotice, origin, screenH, locked, movable, selection, startMove, endMove) },
        third
    )
}

/**
 * Switches a HUD between following the game's GUI scale and a fixed one, adjusting the stored
 * scale values on the way.
 */
private fun setFollowGuiScale(hud: Hud, follow: Boolean) {
    // Returning early when already in the requested mode keeps customScale from being multiplied
    // twice.
    if (hud.useGuiScale == follow) return
    // A GUI scale of zero or below is treated as 1, so the division below never divides by zero.
    val gui = (Platform.compatibility().options().guiScale.takeIf { it > 0f } ?: 1f)
    // Turning follow on rescales customScale by fixedGuiScale over the current scale, e.g. 1.5 * 2
    // / 3 = 1.0; turning it off records the current GUI scale in fixedGuiScale.
    if (follow) hud.customScale *= hud.fixedGuiScale / gui else hud.fixedGuiScale = gui
    hud.useGuiScale = follow
}

/** Set the live custom scale inside a mutable snapshot. */
private fun setCustomScaleSnapshot(hud: Hud, value: Float) =
    Snapshot.withMutableSnapshot { hud.customScale = value }

/** Numeric scale field (0.25–4.0×, step 0.25). */
@Composable
private fun scaleField(hud: Hud) {
    val scaleVal = hud.customScale
    // Remembered per HUD so the field gets the same callback across recompositions.
    val onScale = remember(hud) { { v: Float -> setCustomScaleSnapshot(hud, v) } }
    NumberField(
        value = scaleVal,
        onValueChange = onScale,
        range = 0.25f..4f,
        step = 0.25f,
        unit = "x",
        width = GridCol3,
        decimals = 2,
        fontSize = 13.sp,
    )
}

/** Scale control: a labeled [scaleField]. */
@Composable
private fun scaleControl(hud: Hud) {
    LabeledControl(hudPanelText("scale", "Scale"), content = { scaleField(hud) })
}

/** Scale setting, shown only for scalable HUDs and bound to the "customScale" setting. */
@Composable
private fun scaleSetting(scalable: Boolean, hud: Hud) {
    if (!scalable) return
    // Key "customScale" is also listed in POSITION_SCALE_OPTIONS, which the card's reset uses.
    HudSettingTarget(hud, "customScale") {
        scaleControl(hud)
    }
}

/** Updates both the local locked state and the HUD's locked flag inside a mutable snapshot. */
private fun setLockedSnapshot(hud: Hud, locked: MutableState<Boolean>, value: Boolean) =
    Snapshot.withMutableSnapshot { locked.value = value; hud.locked = value }

// Position fields of a HUD, notes on its external placement, and the
// lock-position and follow-GUI-scale switches.
@Composable
private fun hudPositionSettings(
    hud: Hud,
    scalable: Boolean,
    locked: MutableState<Boolean>,
    col1: Dp,
) {
    // The scale setting fills the third cell of the X/Y row and is empty for non-scalable HUDs.
    HudPositionFields(hud, col1) { scaleSetting(scalable, hud) }

    // Only shown once the external placement has moved or scaled the HUD
    val placement = hud.externalPlacement?.takeIf { it.moved || it.scaled }
    if (placement != null) {
        val secondary = LocalTheme.current.textColorSecondary
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(placementLabel(placement), color = secondary, fontSize = OneConfigTheme.typography.small.fontSize)
            // The reset hint appears only when the HUD was scaled but not moved by the external
            // placement.
            if (!placement.moved && placement.scaled) {
                Text(hudPanelText("reset_to_follow", "Reset position to follow it"),
                    color = secondary, fontSize = OneConfigTheme.typography.small.fontSize)
            }
        }
    }

    HudSettingTarget(hud, "locked") {
        SwitchRow(hudPanelText("lock_position", "Lock position"), locked.value) {
            setLockedSnapshot(hud, locked, it)
        }
    }
    // Legacy HUDs never get the follow-GUI-scale switch, even when they support scale.
    if (hud !is LegacyHudMarker) HudSettingTarget(hud, "useGuiScale") {
        SwitchRow(hudPanelText("follow_gui_scale", "Follow GUI scale"), hud.useGuiScale) {
            // setFollowGuiScale can write customScale or fixedGuiScale and then useGuiScale, so
            // they change in one snapshot.
            Snapshot.withMutableSnapshot { setFollowGuiScale(hud, it) }
        }
    }
}

/**
 * Sets the local and HUD static-size flags together in one snapshot.
 */
private fun applyStaticWidth(
    hud: Hud,
    staticWidth: MutableState<Boolean>,
    staticW: MutableState<Float>,
    staticH: MutableState<Float>,
    value: Boolean,
) {
    Snapshot.withMutableSnapshot {
        staticWidth.value = value
        hud.staticWidth = value
        // Turning it on seeds the size fields from the HUD; turning it off lets the HUD size itself again.
        if (value) {
            staticW.value = hud.staticW
            staticH.value = hud.staticH
        } else hud.updateAndRecalculate()
    }
}

/**
 * The bare static-size switch; its callback is remembered per HUD, matching the per-HUD states it
 * writes.
 */
@Composable
private fun staticWidthContent(
    hud: Hud,
    staticWidth: MutableState<Boolean>,
    staticW: MutableState<Float>,
    staticH: MutableState<Float>,
) {
    SwitchRow(
        hudPanelText("static_size", "Static size"),
        staticWidth.value,
        remember(hud) { { value: Boolean -> applyStaticWidth(hud, staticWidth, staticW, staticH, value) } },
    )
}

/**
 * The panel's "Static size" switch, wrapped in a [HudSettingTarget] under key `staticWidth`.
 * It routes through [applyStaticWidth], so turning it on seeds the size and turning it off recalculates the HUD.
 */
@Composable
internal fun staticWidthSetting(
    hud: Hud,
    staticWidth: MutableState<Boolean>,
    staticW: MutableState<Float>,
    staticH: MutableState<Float>,
) {
    HudSettingTarget(hud, settingId = "staticWidth") {
        staticWidthContent(hud, staticWidth, staticW, staticH)
    }
}

/**
 * Writes the local width and the HUD's staticW together in one snapshot.
 */
private fun applyStaticW(hud: Hud, staticW: MutableState<Float>, value: Float) {
    Snapshot.withMutableSnapshot {
        staticW.value = value
        hud.staticW = value
    }
}

/**
 * Width field, compact and col1 wide, with a range of 20 to 2000 px.
 */
@Composable
private fun staticWField(
    hud: Hud,
    col1: Dp,
    staticW: MutableState<Float>,
) {
    NumberField(
        value = staticW.value,
        onValueChange = remember(hud) { { value: Float -> applyStaticW(hud, staticW, value) } },
        range = 20f..2000f,
        unit = "px",
        size = ControlSize.Compact,
        width = col1,
        fontSize = 13.sp,
    )
}

/** The panel's "Width" `LabeledControl`, labelled through [hudPanelText] with key `width`, fallback "Width". */
@Composable
internal fun staticWidthFieldRow(hud: Hud, col1: Dp, staticW: MutableState<Float>) {
    LabeledControl(label = hudPanelText("width", "Width")) {
        staticWField(hud, col1, staticW)
    }
}

/** The "Width" row, wrapped in a [HudSettingTarget] under key `staticW`. */
@Composable
internal fun staticWSetting(hud: Hud, col1: Dp, staticW: MutableState<Float>) {
    HudSettingTarget(hud, settingId = "staticW") {
        staticWidthFieldRow(hud, col1, staticW)
    }
}

/**
 * Writes the local height and the HUD's staticH together in one snapshot.
 */
private fun applyStaticH(hud: Hud, staticH: MutableState<Float>, value: Float) {
    Snapshot.withMutableSnapshot {
        staticH.value = value
        hud.staticH = value
    }
}

/**
 * Height field in the second grid column; its range starts at 8 px, lower than the width's 20 px.
 */
@Composable
private fun staticHField(hud: Hud, staticH: MutableState<Float>) {
    NumberField(
        value = staticH.value,
        onValueChange = remember(hud) { { value: Float -> applyStaticH(hud, staticH, value) } },
        range = 8f..2000f,
        unit = "px",
        size = ControlSize.Compact,
        width = GridCol2,
        fontSize = 13.sp,
    )
}

/**
 * Groups the size row and the alignment control of the Size & Alignment card; it holds no state of
 * its own.
 */
internal object LayoutSection {
    /**
     * Width in the first grid cell and height in the second, each under its own setting key.
     */
    @Composable
    fun Size(hud: Hud, col1: Dp, staticW: MutableState<Float>, staticH: MutableState<Float>) {
        GridRow(col1, {
            staticWSetting(hud, col1, staticW)
        }, {
            HudSettingTarget(hud, "staticH") {
                LabeledControl(hudPanelText("height", "Height")) {
                    staticHField(hud, staticH)
                }
            }
        })
    }

    /**
     * One picker serves two settings: with a static size it sets content alignment, otherwise the
     * growth anchor; label, value, hint and write all follow the same flag.
     */
    @Composable
    fun AlignmentControl(hud: Hud, staticWidth: MutableState<Boolean>, alignment: MutableState<PolyAlign>, growthAnchor: MutableState<HudAnchor>, growthAlign: PolyAlign) {
        LabeledControl(
            label = if (isStaticWidth(staticWidth)) hudPanelText("content_alignment", "Content alignment") else hudPanelText("anchor", "Anchor"),
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
                // With a fixed width the picker aligns the content; otherwise it moves the growth anchor.
                AlignmentPicker(
                    if (isStaticWidth(staticWidth)) currentAlignment(alignment) else growthAlign,
                    remember(hud, growthAnchor) {
                        { align: PolyAlign ->
                            Snapshot.withMutableSnapshot {
                                // The flag is read when the pick happens, not when the callback is
                                // remembered; the remember keys do not include staticWidth, so the
                                // branch still follows the current mode.
                                if (isStaticWidth(staticWidth)) {
                                    setAlignmentState(alignment, align)
                                    hud.alignment = align
                                } else {
                                    // The pick is converted through HudAnchor.of and stored
                                    // locally first, then that stored anchor is passed on to the
                                    // HUD.
                                    setGrowthAnchorState(growthAnchor, HudAnchor.of(align))
                                    hud.setGrowthAnchorKeepingPosition(currentGrowthAnchor(growthAnchor))
                                }
                            }
                        }
                    },
                )
                // The hint text follows the same static-size flag as the label and picker.
                Text(
                    text = if (isStaticWidth(staticWidth)) hudPanelText("content_alignment.hint", "Aligns the content inside the fixed box") else hudPanelText("anchor.hint", "Pins this corner or edge in place;\nthe HUD only grows away from it"),
                    color = LocalTheme.current.textColorSecondary,
                    fontSize = OneConfigTheme.typography.small.fontSize,
                )
            }
        }
    }
}

// ── Padding section ───────────────────────────────────────────────────────────

@Composable
private fun layoutPadding(hud: Hud, perSideState: MutableState<Boolean>, padLeftState: MutableState<Float>, padRightState: MutableState<Float>, padTopState: MutableState<Float>, padBottomState: MutableState<Float>, col1: Dp) {
    // The per-side switch is built once here and placed as the third cell of the first padding
    // row.
    val perSideSwitch: @Composable () -> Unit = { perSideSwitchContent(hud, perSideState, padLeftState, padRightState, padTopState, padBottomState) }
    // The first row always shows; the right and bottom row is passed as the fold, governed by the
    // per-side flag.
    RowWithFold(
        perSideValue(perSideState),
        {
            GridRow(
                col1,
                { perSideRowContent(hud, col1, perSideState, padLeftState, padRightState) },
                {
                    // Per-side mode shows a separate Top spinner here; otherwise this cell is the
                    // combined Vertical spinner.
                    if (perSideValue(perSideState)) {
                        HudSettingTarget(hud, "padTop", *emptyArray()) { padTopTarget(hud, padTopState) }
                    } else {
                        // Without per-side padding, one spinner sets top and bottom together.
                        PadSpinner(hudPanelText("vertical", "Vertical"), padTopValue(padTopState), GridCol2, remember(hud) { { value: Float -> onPadTopChanged(hud, padTopState, padBottomState, value) } })
                    }
                },
                perSideSwitch,
            )
        },
        {
            // Right and bottom spinners write the local copy and then the HUD; padSpinnerContent
            // runs each write pair in one snapshot.
            GridRow(
                col1,
                { HudSettingTarget(hud, "padRight", *emptyArray()) { PadSpinner(hudPanelText("right", "Right"), padRightValue(padRightState), col1, remember(hud) { { value: Float -> setPadRightValue(padRightState, value); hud.padRight = value } }) } },
                { HudSettingTarget(hud, "padBottom", *emptyArray()) { PadSpinner(hudPanelText("bottom", "Bottom"), padBottomValue(padBottomState), GridCol2, remember(hud) { { value: Float -> setPadBottomValue(padBottomState, value); hud.padBottom = value } }) } },
            )
        },
    )
}

/**
 * Builds the panel's cards from per-HUD local states, choosing cards and labels by whether the HUD
 * is legacy and scalable.
 */
@Composable
internal fun HudLayoutSection(
    hud: Hud,
    query: String,
) {
    // Each of these states is kept per hud and set again from the hud on every composition, so a
    // different hud or a reset shows the hud's current values.
    val locked = rememberSynced(hud, hud.locked)
    val staticWidth = rememberSynced(hud, hud.staticWidth)
    val staticW = rememberSynced(hud, hud.staticW)
    val staticH = rememberSynced(hud, hud.staticH)
    val alignment = rememberSynced(hud, hud.alignment)
    val effectiveGrowthAnchor = hud.effectiveGrowthAnchor
    // Keyed on the effective anchor value rather than the HUD, so a new state is made whenever the
    // HUD reports a different effective anchor, such as after a reset.
    val growthAnchor = remember(effectiveGrowthAnchor) { mutableStateOf(effectiveGrowthAnchor) }
    // An anchor with no PolyAlign equivalent shows as Center in the picker.
    val growthAlign = growthAnchor.value.toAlign() ?: PolyAlign.Center
    val padLeft = rememberSynced(hud, hud.padLeft)
    val padRight = rememberSynced(hud, hud.padRight)
    val padTop = rememberSynced(hud, hud.padTop)
    val padBottom = rememberSynced(hud, hud.padBottom)
    // Per-side mode starts enabled when the stored padding is asymmetric.
    val perSide = remember(hud) {
        // Because this is remembered per HUD it is not recomputed later; the padding card's
        // onReset sets it again itself.
        mutableStateOf(padLeft.value != padRight.value || padTop.value != padBottom.value)
    }

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Every non-legacy HUD is scalable; a legacy HUD is scalable only when supportsScale is
        // true.
        val scalable = hud !is LegacyHudMarker || hud.supportsScale

        // labels lists the card's texts, translated ones plus some fixed English terms, and is
        // passed along with query; scale labels are added only for scalable HUDs.
        CardSection(
            title = if (scalable) hudPanelText("position_scale", "Position & Scale") else hudPanelText("position", "Position"),
            query = query,
            labels = *(
                listOf(
                    "X",
                    "Y",
                    hudPanelText("lock_position", "Lock position"),
                    "Reset to default position",
                ) + if (scalable) listOf(
                    hudPanelText("scale", "Scale"),
                    hudPanelText("follow_gui_scale", "Follow GUI scale"),
                    "Use Minecraft GUI Scale",
                ) else emptyList()
            ).toTypedArray(),
            onReset = { resetHudOptions(hud, POSITION_SCALE_OPTIONS, resetLocations = true) },
            canReset = hudOptionsCanReset(hud, POSITION_SCALE_OPTIONS, resetLocations = true),
        ) { col1 ->
            hudPositionSettings(hud, scalable, locked, col1)
        }

        // Legacy HUDs get only the position card; size and padding are skipped entirely.
        if (hud !is LegacyHudMarker) {
            CardSection(
                title = hudPanelText("size_alignment", "Size & Alignment"),
                query = query,
                labels = *listOf(
                    hudPanelText("static_size", "Static size"),
                    hudPanelText("width", "Width"),
                    hudPanelText("height", "Height"),
                    hudPanelText("anchor", "Anchor"),
                    hudPanelText("content_alignment", "Content alignment"),
                    "Alignment",
                    "Growth anchor",
                ).toTypedArray(),
                onReset = { resetHudOptions(hud, SIZE_OPTIONS) },
                canReset = hudOptionsCanReset(hud, SIZE_OPTIONS),
            ) { col1 ->
                layoutSizeContent(hud, staticWidth, staticW, staticH, growthAlign, growthAnchor, alignment, col1)
            }

            // onReset recomputes perSide from the reset HUD values, e.g. reset padding of 4,4,2,2
            // gives false, since the remembered state would otherwise keep its old value.
            CardSection(
                title = hudPanelText("padding", "Padding"),
                query = query,
                labels = *listOf(
                    hudPanelText("horizontal", "Horizontal"),
                    hudPanelText("vertical", "Vertical"),
                    hudPanelText("per_side", "Per side"),
                    hudPanelText("left", "Left"),
                    hudPanelText("right", "Right"),
                    hudPanelText("top", "Top"),
                    hudPanelText("bottom", "Bottom"),
                ).toTypedArray(),
                onReset = {
                    resetHudOptions(hud, PADDING_OPTIONS)
                    perSide.value = hud.padLeft != hud.padRight || hud.padTop != hud.padBottom
                },
                canReset = hudOptionsCanReset(hud, PADDING_OPTIONS),
            ) { col1 ->
                layoutPadding(hud, perSide, padLeft, padRight, padTop, padBottom, col1)
            }
        }
    }
}

// ---- Rows and helpers the pieces above call (written from LayoutKt's compiled lambdas and Layout.8/.9) ----

/** The spinner of a [PadSpinner]: 0-100 px, each edit applied in one snapshot. */
@Composable
private fun padSpinnerContent(value: Float, onChange: (Float) -> Unit, width: Dp) {
    // Each edit runs the caller's onChange inside one mutable snapshot, so state and HUD writes
    // apply together.
    NumberField(
        value,
        onValueChange = { Snapshot.withMutableSnapshot { onChange(it) } },
        range = 0f..100f,
        unit = "px",
        width = width,
        decimals = 2,
        fontSize = 13.sp,
    )
}

/** Starts a move of the [movable] HUDs once per interaction, even if the field asks again before it ends. */
private fun startHudMove(movable: () -> List<Hud>, moving: MutableState<Boolean>) {
    if (!moving.value) {
        moving.value = true
        // movable() is evaluated when the move starts, so the HUDs moved are those draggable at
        // that moment.
        beginHudMove(movable())
    }
}

/** The X field: a typed or dragged value moves every movable HUD of [selection] by the gap to the selection's origin. */
@Composable
private fun hudPositionFieldsFirstRow(
    hud: Hud,
    lockNotice: Modifier,
    origin: Offset,
    screenW: Float,
    locked: Boolean,
    movable: () -> List<Hud>,
    selection: List<Hud>,
    col1: Dp,
    startMove: () -> Unit,
    endMove: () -> Unit,
) {
    // HudPositionTarget receives lockNotice, which is empty unless the whole selection is locked.
    HudPositionTarget(hud, lockNotice) {
        LabeledControl("X") {
            // Typed values are not committed while typing; scrubbing and editing call startMove
            // and endMove, and liveValue reads the current origin during a drag. The range spans
            // -screenW to 2 * screenW, e.g. -640 to 1280 for a 640 px screen.
            NumberField(
                origin.x,
                onValueChange = { v ->
                    // origin x 100 typed as 130 moves each HUD 30 px right, so their spacing is kept
                    val current = selectionOrigin(movable())?.x
                    if (current != null) moveHudsBy(selection, v - current, 0f)
                },
                range = -screenW..screenW * 2f,
                unit = "px",
                enabled = !locked,
                scrub = true,
                width = col1,
                onScrubStart = startMove,
                onEditEnd = endMove,
                decimals = 2,
                liveValue = { selectionOrigin(movable())?.x ?: origin.x },
                commitOnType = false,
                fontSize = 13.sp,
            )
        }
    }
}

/** The Y field: the same delta move as X, on the vertical axis only. */
@Composable
private fun hudPositionFieldsSecondRow(
    hud: Hud,
    lockNotice: Modifier,
    origin: Offset,
    screenH: Float,
    locked: Boolean,
    movable: () -> List<Hud>,
    selection: List<Hud>,
    startMove: () -> Unit,
    endMove: () -> Unit,
) {
    // Same wiring as X but on the Y axis, placed in the second grid column with width GridCol2.
    HudPositionTarget(hud, lockNotice) {
        LabeledControl("Y") {
            NumberField(
                origin.y,
                onValueChange = { v ->
                    val current = selectionOrigin(movable())?.y
                    if (current != null) moveHudsBy(selection, 0f, v - current)
                },
                range = -screenH..screenH * 2f,
                unit = "px",
                enabled = !locked,
                scrub = true,
                width = GridCol2,
                onScrubStart = startMove,
                onEditEnd = endMove,
                decimals = 2,
                liveValue = { selectionOrigin(movable())?.y ?: origin.y },
                commitOnType = false,
                fontSize = 13.sp,
            )
        }
    }
}

/**
 * The Size & Alignment card's rows: the static-size switch folding out the width and height fields, then the anchor
 * (or, with a static size, the content alignment).
 */
@Composable
private fun layoutSizeContent(
    hud: Hud,
    staticWidth: MutableState<Boolean>,
    staticW: MutableState<Float>,
    staticH: MutableState<Float>,
    growthAlign: PolyAlign,
    growthAnchor: MutableState<HudAnchor>,
    alignment: MutableState<PolyAlign>,
    col1: Dp,
) {
    // The fold state and both rows come from the same static-width flag, so they switch together.
    RowWithFold(
        isStaticWidth(staticWidth),
        { staticWidthSetting(hud, staticWidth, staticW, staticH) },
        { LayoutSection.Size(hud, col1, staticW, staticH) },
    )
    // The setting key follows the mode, so the wrapper targets whichever value the picker
    // currently edits.
    HudSettingTarget(hud, if (isStaticWidth(staticWidth)) "alignment" else "growthAnchor") {
        LayoutSection.AlignmentControl(hud, staticWidth, alignment, growthAnchor, growthAlign)
    }
}

/** Remembers a local state per [hud] and sets it to [current], the hud's value, on each composition. */
@Composable
private fun <T> rememberSynced(hud: Hud, current: T): MutableState<T> =
    remember(hud) { mutableStateOf(current) }.also { it.value = current }

/**
 * Small readers and writers of the local states; none of them writes to the HUD or opens a
 * snapshot.
 */
private fun isStaticWidth(state: MutableState<Boolean>) = state.value
private fun currentAlignment(state: MutableState<PolyAlign>) = state.value
private fun setAlignmentState(state: MutableState<PolyAlign>, value: PolyAlign) { state.value = value }
private fun currentGrowthAnchor(state: MutableState<HudAnchor>) = state.value
private fun setGrowthAnchorState(state: MutableState<HudAnchor>, value: HudAnchor) { state.value = value }

/**
 * Readers and writers of the padding states; the HUD field is written separately by each caller.
 */
private fun perSideValue(state: MutableState<Boolean>) = state.value
private fun padTopValue(state: MutableState<Float>) = state.value
private fun padRightValue(state: MutableState<Float>) = state.value
private fun setPadRightValue(state: MutableState<Float>, value: Float) { state.value = value }
private fun padBottomValue(state: MutableState<Float>) = state.value
private fun setPadBottomValue(state: MutableState<Float>, value: Float) { state.value = value }

/** Stores the per-side flag; leaving per-side mode mirrors left onto right and top onto bottom. */
private fun perSideToggled(
    hud: Hud,
    perSide: MutableState<Boolean>,
    padLeft: MutableState<Float>,
    padRight: MutableState<Float>,
    padTop: MutableState<Float>,
    padBottom: MutableState<Float>,
    on: Boolean,
) {
    // The flag is set outside the snapshot; turning per-side on leaves all four values unchanged.
    perSide.value = on
    if (!on) {
        // Leaving per-side mode copies left onto right and top onto bottom, e.g. left 4, right 10
        // gives right 4, with local and HUD values changed in one snapshot.
        Snapshot.withMutableSnapshot {
            setPadRightValue(padRight, padLeft.value)
            hud.padRight = padLeft.value
            setPadBottomValue(padBottom, padTop.value)
            hud.padBottom = padTop.value
        }
    }
}

/** The padding card's "Per side" switch. */
@Composable
private fun perSideSwitchContent(
    hud: Hud,
    perSide: MutableState<Boolean>,
    padLeft: MutableState<Float>,
    padRight: MutableState<Float>,
    padTop: MutableState<Float>,
    padBottom: MutableState<Float>,
) {
    // The callback is remembered per HUD and calls perSideToggled with the same per-HUD states.
    LabeledControl(hudPanelText("per_side", "Per side")) {
        Switch(
            perSideValue(perSide),
            remember(hud) { { on: Boolean -> perSideToggled(hud, perSide, padLeft, padRight, padTop, padBottom, on) } },
        )
    }
}

/** The padding card's first cell: the left spinner per side, else one spinner for left and right together. */
@Composable
private fun perSideRowContent(
    hud: Hud,
    col1: Dp,
    perSide: MutableState<Boolean>,
    padLeft: MutableState<Float>,
    padRight: MutableState<Float>,
) {
    // Per-side mode edits only the left value under key "padLeft"; the combined spinner has no
    // setting target.
    if (perSideValue(perSide)) {
        HudSettingTarget(hud, "padLeft") {
            PadSpinner(hudPanelText("left", "Left"), padLeft.value, col1, remember(hud) { { value: Float ->
                padLeft.value = value
                hud.padLeft = value
            } })
        }
    } else {
        // Horizontal mode writes one value to both sides, e.g. 6 sets left and right, local and
        // HUD, to 6.
        PadSpinner(hudPanelText("horizontal", "Horizontal"), padLeft.value, col1, remember(hud) { { value: Float ->
            padLeft.value = value
            hud.padLeft = value
            setPadRightValue(padRight, value)
            hud.padRight = value
        } })
    }
}

/** The top spinner of per-side mode. */
@Composable
private fun padTopTarget(hud: Hud, padTop: MutableState<Float>) {
    // Writes only top; bottom is left as it is in per-side mode.
    PadSpinner(hudPanelText("top", "Top"), padTopValue(padTop), GridCol2, remember(hud) { { value: Float ->
        padTop.value = value
        hud.padTop = value
    } })
}

/** The vertical spinner keeps bottom equal to top. */
private fun onPadTopChanged(hud: Hud, padTop: MutableState<Float>, padBottom: MutableState<Float>, value: Float) {
    // Top and bottom get the same value, e.g. 3 makes both 3 locally and on the HUD; the caller's
    // spinner runs this in one snapshot.
    padTop.value = value
    hud.padTop = value
    setPadBottomValue(padBottom, value)
    hud.padBottom = value
}
