package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.design.ui.components.NumberField
import org.melmevik.design.ui.components.RadioGroup
import org.melmevik.design.ui.components.Switch
import org.melmevik.design.ui.internal.themes.LocalTheme
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudGroup
import org.melmevik.oneconfig.api.hud.v1.HudGroups
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.settings.Dropdown
import org.melmevik.oneconfig.internal.ui.fonts.fontFileDrop
import org.melmevik.oneconfig.internal.ui.hud.HudSettingsContent
import org.melmevik.oneconfig.internal.ui.hud.repairHudStaticSize
import org.melmevik.oneconfig.internal.ui.hud.screens.draggableHuds
import org.melmevik.oneconfig.internal.ui.screens.installDroppedFonts
import org.melmevik.oneconfig.internal.ui.themes.UiFonts

private val SINGLE_BACKGROUND_HIDDEN = setOf("merge")

/**
 * A mixed value reads as off, the same as a single false.
 */
private fun SharedValue<Boolean>.isOn(): Boolean = (this as? SharedValue.Single)?.value == true
private fun SharedValue<*>.isMixed(): Boolean = this is SharedValue.Mixed

@Composable
private fun SharedContent(huds: Collection<Hud>, content: @Composable (List<Hud>, SharedEdits) -> Unit) {
    val list = huds.toList()
    // Nothing renders and no static sizes are repaired when there are no huds.
    if (list.isEmpty()) return
    // Keyed on the list, so the repair reruns whenever the selection changes.
    LaunchedEffect(list) { list.forEach(::repairHudStaticSize) }
    HudSettingsContent(list.first()) {
        sharedContentBody(content, list)
    }
}

@Composable
fun SharedLayout(huds: Collection<Hud>, query: String, group: HudGroup? = null) {
    SharedContent(huds) { list, edits -> SharedLayoutContent(query, group, list, edits) }
}

@Composable
fun SharedStyle(huds: Collection<Hud>, query: String, group: HudGroup? = null) {
    LaunchedEffect(Unit) { UiFonts.rescan() }
    SharedContent(huds) { list, edits -> SharedStyleContent(query, group, list, edits) }
}

@Composable
fun SharedSettings(huds: Collection<Hud>, query: String) {
    SharedContent(huds) { list, edits -> SharedSettingsContent(query, list, edits) }
}

// ---- SharedSettings.2: position & scale, and the shared cards ----

@Composable
private fun PositionAndScale(
    huds: List<Hud>,
    query: String,
    group: HudGroup?,
) {
    // A group carries its own lock; loose HUDs share theirs.
    val locked = group?.locked ?: resolveShared(huds, remember { { hud: Hud -> hud.locked } }).isOn()
    // Fall back to every HUD when none of them can be dragged.
    val movable = draggableHuds(huds).ifEmpty { huds }
    // The scale rows and their searchable labels appear only when at least one movable HUD can
    // scale.
    val scalable = HudGroups.scalable(movable).isNotEmpty()
    // A group has one lock value, so only loose HUDs can show a mixed lock state.
    val mixedLock = group == null && resolveShared(huds, remember { { hud: Hud -> hud.locked } }).isMixed()
    CardSection(
        if (scalable) "Position & Scale" else "Position",
        query,
        "Lock position",
        *(if (scalable) arrayOf("Scale", "Match scale") else emptyArray<String>()),
    ) { col1 ->
        positionAndScaleContent(huds, locked, mixedLock, group, scalable, movable, col1)
    }
}

@Composable
private fun SharedCard(
    section: SharedSection,
    huds: List<Hud>,
    query: String,
    edits: SharedEdits,
    group: HudGroup? = null,
) {
    val options = SharedOptions.shared(section, huds)
    // With no options shared across these HUDs, the card is not drawn at all.
    if (options.isEmpty()) return
    // A shared showBackground toggle is drawn as the card's footer switch.
    val cardSwitch = options.firstOrNull { it.id == "showBackground" } as? SharedToggle
    edits.observe()
    val cardSwitchValue = cardSwitch?.resolve(huds)
    val groupBgLabel = hudPanelText("group_background", "One background for the group")
    val singleBackgroundNoToggle = section == SharedSection.Background &&
        group != null && HudGroups.hasSingleBackground(group)
    val backgroundTakenOver = group != null && HudGroups.isBackgroundTakenOver(group)
    // Sharing is only possible when every member merges its background and draws no border.
    val canShareBackground = group != null &&
        group.huds.all { mergesBackground(it) && !it.borderEnabled }
    CardSection(
        section.title,
        query,
        *options.map { it.label }.toTypedArray(),
        *(if (section == SharedSection.Background && group != null) arrayOf(groupBgLabel) else emptyArray<String>()),
        checked = cardSwitchValue?.let { it.isOn() },
        onCheckedChange = remember(cardSwitch, huds, edits) {
            { on: Boolean -> sharedCardSwitchChanged(cardSwitch, huds, edits, on) }
        },
        mixed = cardSwitchValue?.let { it.isMixed() } == true,
    ) { col1 ->
        sharedCardContent(
            section, group, groupBgLabel, singleBackgroundNoToggle, backgroundTakenOver, canShareBackground,
            edits, options, cardSwitch, huds, col1,
        )
    }
}

// ---- SharedSettings.3: the padding card and one shared cell ----

@Composable
private fun SharedPadding(huds: List<Hud>, query: String) {
    // The return inside map leaves the whole composable, so a missing or non-amount side renders
    // no padding section.
    val sides = listOf("padLeft", "padRight", "padTop", "padBottom").map {
        SharedOptions.find(it) as? SharedAmount ?: return
    }
    // The section is shown only when all four sides are shared by every hud.
    if (!sides.all { SharedOptions.isShared(it, huds) }) return
    val left = sides[0]
    val right = sides[1]
    val top = sides[2]
    val bottom = sides[3]
    var revision by remember { mutableIntStateOf(0) }
    // Reading the revision here recomposes the section after each edit.
    revision
    // Keyed on huds so the lambda never writes into a stale hud list.
    val edit: ((Hud, Float) -> Unit, Float) -> Unit = remember(huds) {
        { write: (Hud, Float) -> Unit, value: Float ->
            setShared(huds, value, write)
            // Bumping revision, which is read during composition, forces the rows to redraw with
            // the new values.
            revision++
        }
    }
    // Starts in per-side mode when any hud has unequal left/right or top/bottom padding. It has no
    // keys, so later edits or hud changes never reset it.
    var perSide by remember {
        mutableStateOf(huds.any { it.padLeft != it.padRight || it.padTop != it.padBottom })
    }
    CardSection(
        "Padding",
        query,
        *arrayOf("Horizontal", "Vertical", "Per side", "Left", "Right", "Top", "Bottom"),
    ) { width ->
        SharedPaddingRows(perSide, { perSide = it }, left, right, top, bottom, huds, edit, revision, width)
    }
}

@Composable
private fun SharedCell(option: SharedOption, huds: List<Hud>, edits: SharedEdits, width: Dp) {
    edits.observe()
    // Keying by id keeps remembered state attached to its option when the option list changes.
    key(option.id) {
        when (option) {
            is SharedToggle -> Unit

            is SharedChoice<*> -> {
                @Suppress("UNCHECKED_CAST")
                SharedChoiceControl(option as SharedChoice<Any>, huds, edits, width)
            }

            is SharedAmount -> {
                val value = option.resolve(huds)
                LabeledControl(option.label, mixed = value.isMixed()) {
                    SharedAmountControl(huds, edits, value, option, width)
                }
            }

            is SharedColor -> {
                // first() throws on an empty hud list.
                val first = huds.first()
                val single = option.resolve(huds) as? SharedValue.Single
                // When huds disagree, the picker shows the first hud's color.
                val argb = single?.value ?: option.read(first)
                val rgb = resolveShared(huds, option.readChroma) as? SharedValue.Single
                val chroma = rgb?.value ?: option.readChroma(first)
                val betweenWidth = resolveShared(huds, option.readSpeed) as? SharedValue.Single
                val speed = betweenWidth?.value ?: option.readSpeed(first)
                LabeledControl(option.label, mixed = option.isMixed(huds)) {
                    ColorSwatch(
                        Color(argb),
                        chroma,
                        speed,
                        remember(option, huds, edits) { SharedCellColorWriter(option, huds, edits) },
                        { on, value ->
                            option.applyChroma(huds, on, value)
                            edits.bump()
                        },
                    )
                }
            }

            is SharedModifiers -> LabeledControl(option.label) {
                ModifierButtons(
                    option.flags.map { flag ->
                        val value = flag.resolve(huds)
                        // isOn is false for a mixed flag, so a mixed toggle shows as off and a click
                        // turns the flag on for every selected HUD.
                        ModifierToggle(flag.icon, hudPanelText(flag.icon, flag.label), value.isOn()) {
                            flag.apply(huds, !value.isOn())
                            edits.bump()
                        }
                    }
                )
            }
        }
    }
}

@Composable
private fun <E : Any> SharedChoiceControl(option: SharedChoice<E>, huds: List<Hud>, edits: SharedEdits, width: Dp) {
    val resolved = option.resolve(huds)
    val mixed = resolved.isMixed()
    val shown = (resolved as? SharedValue.Single)?.value ?: option.read(huds.first())
    val values = option.choices(huds)
    // This is -1 when the shown value is not among the choices.
    val selected = values.indexOf(shown)
    // Keyed on values so an index always maps into the list it was chosen from.
    val onSelect: (Int) -> Unit = remember(option, huds, values, edits) {
        { index: Int ->
            val picked = values[index]
            option.apply(huds, picked)
            edits.bump()
        }
    }
    val icon = option.icon
    LabeledControl(option.label, mixed = mixed) {
        val iconFor = if (icon != null) { { v: E -> icon(v) } } else null
        if (option is SharedFontChoice) {
            // dropping font files installs them and applies the first family to the selection
            Box(
                Modifier.fontFileDrop(remember(option, huds, edits) {
                    { paths ->
                        installDroppedFonts(paths) { family ->
                            option.applyFamily(huds, family)
                            edits.bump()
                        }
                    }
                })
            ) {
                ChoiceControl(values, selected, onSelect, option.name, width = width, mixed = mixed)
            }
        } else {
            ChoiceControl(
                values, selected, onSelect, option.name, iconFor = iconFor, segmented = option.segmented,
                width = width, mixed = mixed, modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/**
 * One choice among [values]: a segmented group of names, a group of icons ([iconFor]), or a dropdown of names;
 * [selected] is -1 when none is (a mixed selection shows no entry).
 */
@Composable
private fun <E> ChoiceControl(
    values: List<E>,
    selected: Int,
    onSelect: (Int) -> Unit,
    name: (E) -> String,
    iconFor: ((E) -> String)? = null,
    segmented: Boolean = false,
    width: Dp,
    mixed: Boolean = false,
    modifier: Modifier = Modifier,
) {
    when {
        segmented || iconFor != null -> RadioGroup(
            if (mixed) -1 else selected,
            values.indices.toList(),
            onSelect,
            modifier,
            label = { index: Int -> if (iconFor != null && !segmented) "" else name(values[index]) },
            orientation = null,
            fillWidth = true,
            icon = iconFor?.let { i -> { index: Int -> i(values[index]) } },
        )

        else -> Dropdown(values.map(name), selected, onSelect, width, mixed = mixed)
    }
}

/** The number field of a shared amount: the common value, or the first HUD's marked "Mixed"; each edit sets them all. */
@Composable
private fun SharedAmountControl(huds: List<Hud>, edits: SharedEdits, value: SharedValue<Float>, option: SharedAmount, width: Dp) {
    NumberField(
        (value as? SharedValue.Single)?.value ?: option.read(huds.first()),
        { amount: Float ->
            option.apply(huds, amount)
            edits.bump()
        },
        range = option.min..option.max,
        step = option.step,
        unit = option.unit,
        format = mixedFormat(value.isMixed()),
        width = width,
        decimals = 2,
        fontSize = 13.sp,
    )
}

// ---- SharedSettings.5: the mixed formatter and the grid of cells ----

/** Formatter for a mixed value, or null when the value is not mixed. */
private fun mixedFormat(mixed: Boolean): ((Float) -> String)? = if (mixed) { { _ -> "—" } } else null

/** Draws the pending cells in rows of three, then empties the list. */
@Composable
private fun sharedCardFlush(cells: ArrayList<SharedOption>, col1: Dp, huds: List<Hud>, edits: SharedEdits, widths: List<Dp>) {
    // The last row may hold one or two cells. For example, 5 cells give rows of 3 and 2, and the
    // third box of the second row stays empty. A widths entry is read only for a box that has a
    // cell.
    for (row in cells.chunked(3)) {
        GridRow(
            col1 = col1,
            first = { SharedCardFirstCell(row, huds, edits, widths) },
            second = { SharedCardSecondCell(row, huds, edits, widths) },
            third = { SharedCardThirdCell(row, huds, edits, widths) },
        )
    }
    // Emptying the list lets the same one collect the next batch without drawing these cells
    // again.
    cells.clear()
}

// ---- SharedSettings.6: the tabs' contents ----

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

/** The shared Settings tab: the visibility card. */
@Composable
internal fun SharedSettingsContent(query: String, huds: List<Hud>, edits: SharedEdits) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        SharedCard(SharedSection.Visibility, huds, query, edits)
    }
}

/**
 * One labeled padding control: resolves the option across the selected HUDs, marks it as mixed when they disagree,
 * and applies changes through [edit] with [write].
 */
@Composable
private fun SharedPaddingPad(
    huds: List<Hud>,
    edit: ((Hud, Float) -> Unit, Float) -> Unit,
    label: String,
    option: SharedAmount,
    width: Dp,
    write: (Hud, Float) -> Unit,
) {
    val value = option.resolve(huds)
    LabeledControl(label, value.isMixed()) {
        // Each amount change passes this control's per-side writer to edit along with the amount,
        // so one edit path serves every padding side.
        SharedPaddingPad(value, option, huds, edit, write, width)
    }
}

/** One content body: remembers an edit transaction and hands it, with the resolved HUDs, to [content]. */
@Composable
private fun sharedContentBody(content: @Composable (huds: List<Hud>, edits: SharedEdits) -> Unit, huds: List<Hud>) {
    // Remembered so the same edit transaction survives recomposition; a fresh SharedEdits is
    // created only when this body enters the composition again.
    val edits = remember { SharedEdits() }
    content(huds, edits)
}

// ---- SharedSettings.7 and .8: the lock and scale rows, the cards' switch and body ----

/** Position fields, the lock switch, the hint about individually locked HUDs and the scale row. */
@Composable
private fun positionAndScaleContent(
    huds: List<Hud>,
    locked: Boolean,
    mixedLock: Boolean,
    group: HudGroup?,
    scalable: Boolean,
    movable: List<Hud>,
    col1: Dp,
) {
    // huds must not be empty, since first() throws on an empty list; its position fields stand for
    // the whole selection.
    HudPositionFields(huds.first(), col1) {
        positionAndScaleContent(scalable, movable, locked)
    }
    SwitchRow("Lock position", locked, mixed = mixedLock, onCheckedChange = { value -> positionAndScaleLockToggle(group, huds, value) })
    // Only shown for an unlocked group that still holds HUDs locked on their own.
    if (!locked && huds.any { hud -> hud.locked } && group != null) {
        Text(
            "Some HUDs are locked on their own and hold still inside the group.",
            color = LocalTheme.current.textColorSecondary,
            fontSize = 12.sp,
        )
    }
    if (scalable && !locked) {
        val scale = HudGroups.scaleOf(movable)
        if (!HudGroups.hasUniformScale(movable)) {
            // A mean of 1.5 reads "Set every HUD to 1.50x".
            GroupRow("Set every HUD to %.2fx".format(scale), icon = "align", onClick = { HudGroups.matchScale(movable, scale) })
        }
    }
}

/** Scale control for the movable HUDs; disabled while they are locked. */
@Composable
private fun positionAndScaleContent(scalable: Boolean, movable: List<Hud>, locked: Boolean) {
    // When not scalable, nothing is drawn, not even the label.
    if (scalable) {
        LabeledControl("Scale") {
            // The value, bounds and updates all come from the movable HUDs only; locking disables
            // the field rather than hiding it.
            NumberField(
                value = HudGroups.scaleOf(movable),
                onValueChange = { HudGroups.setScale(movable, it) },
                range = HudGroups.scaleRange(movable).let { it.start..it.endInclusive },
                step = 0.25f,
                unit = "x",
                enabled = !locked,
                width = GridCol3,
                decimals = 2,
                fontSize = 13.sp,
            )
        }
    }
}

/** Locks the group when there is one, otherwise each of the HUDs. */
private fun positionAndScaleLockToggle(group: HudGroup?, huds: List<Hud>, locked: Boolean) {
    // A group is locked as one unit, so its HUDs are not set one by one; without a group, each HUD
    // in huds gets the same lock state.
    if (group != null) HudGroups.setLocked(group, locked) else HudGroups.setLocked(huds, locked)
}

/** Applies the card's own switch to every HUD and records the edit. */
private fun sharedCardSwitchChanged(cardSwitch: SharedToggle?, huds: List<Hud>, edits: SharedEdits, value: Boolean) {
    cardSwitch?.apply(huds, value)
    edits.bump()
}

/**
 * Body of the shared options card: the group background switch for the background section, then
 * each shown option as a switch row, a segmented choice row or a cell of the grid.
 */
@Composable
private fun sharedCardContent(
    section: SharedSection,
    group: HudGroup?,
    groupBackgroundLabel: String,
    singleBackground: Boolean,
    backgroundTakenOver: Boolean,
    canShareBackground: Boolean,
    edits: SharedEdits,
    options: List<SharedOption>,
    cardSwitch: SharedToggle?,
    huds: List<Hud>,
    col1: Dp,
) {
    val widths = listOf(col1, GridCol2, GridCol3)
    // Options waiting to be laid out together in the next grid row.
    val cells = ArrayList<SharedOption>()
    if (section == SharedSection.Background && group != null) {
        // One background for the whole group; only available when no HUD has taken it over.
        SwitchRow(
            groupBackgroundLabel,
            singleBackground,
            false,
            !backgroundTakenOver && (singleBackground || canShareBackground),
            onCheckedChange = { value ->
                HudGroups.setSingleBackground(group, value)
                edits.bump()
            },
        )
    }
    options.forEach { option ->
        if (option === cardSwitch || !SharedOptions.isShown(option, huds)) return@forEach
        if (singleBackground && option.id in SINGLE_BACKGROUND_HIDDEN) return@forEach
        // With a single background the border switch stays only while some HUD still has a border,
        // so it can still be turned off.
        if (singleBackground && option.id == "borderEnabled" && huds.none { hud -> hud.borderEnabled }) return@forEach
        when {
            option is SharedToggle -> {
                // Pending grid cells are emitted before the full-width row so options keep their
                // list order.
                sharedCardFlush(cells, col1, huds, edits, widths)
                // Keyed by id so each switch keeps its own state when options are shown or hidden.
                key(option.id) {
                    val value = option.resolve(huds)
                    SwitchRow(
                        label = option.label,
                        checked = value.isOn(),
                        mixed = value.isMixed(),
                        onCheckedChange = { checked ->
                            option.apply(huds, checked)
                            edits.bump()
                        },
                    )
                }
            }
            option is SharedChoice<*> && option.segmented -> {
                sharedCardFlush(cells, col1, huds, edits, widths)
                GridRow(col1) {
                    // Spans the first two columns plus the gap between them.
                    SharedCell(option, huds, edits, col1 + GridGap + GridCol2)
                }
            }
            else -> cells += option
        }
    }
    // Emits cells left over after the last full-width row.
    sharedCardFlush(cells, col1, huds, edits, widths)
}

// ---- SharedSettings.9: the padding rows ----

@Composable
private fun SharedPaddingRows(
    perSide: Boolean,
    setPerSide: (Boolean) -> Unit,
    left: SharedAmount,
    right: SharedAmount,
    top: SharedAmount,
    bottom: SharedAmount,
    huds: List<Hud>,
    edit: ((Hud, Float) -> Unit, Float) -> Unit,
    revision: Int,
    col1: Dp,
) {
  @Composable
  fun Pad(label: String, amount: SharedAmount, width: Dp, set: (Hud, Float) -> Unit) {
    SharedPaddingPad(huds, edit, label, amount, width, set)
  }

  Column {
    GridRow(col1, {
      if (perSide) {
        Pad("Left", left, col1, remember { { h: Hud, v: Float -> h.padLeft = v } })
      } else {
        // This field shows left's shared amount but writes left and right together. Vertical does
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
        Pad("Top", top, GridCol2, remember { { h: Hud, v: Float -> h.padTop = v } })
      } else {
        Pad("Vertical", top, GridCol2, remember {
          { h: Hud, v: Float ->
            h.padTop = v
            h.padBottom = v
          }
        })
      }
    }, third = {
      LabeledControl("Per side") {
        Switch(perSide, remember(huds) {
          { it: Boolean ->
            setPerSide(it)
            // Only turning per-side off rewrites values. Turning it on keeps the current sides.
            if (!it) {
              // leaving per-side mode: mirror left/top onto right/bottom so both sides match again
              edit({ h, _ ->
                h.padRight = h.padLeft
                h.padBottom = h.padTop
              }, 0f)
            }
          }
        })
      }
    })
    if (perSide) {
      GridRow(col1, {
        Pad("Right", right, col1, remember { { h: Hud, v: Float -> h.padRight = v } })
      }, {
        Pad("Bottom", bottom, GridCol2, remember { { h: Hud, v: Float -> h.padBottom = v } })
      })
    }
  }
}

// ---- SharedSettings.11: the cells of a grid row, and the padding field ----

@Composable
private fun SharedCardFirstCell(row: List<SharedOption>, huds: List<Hud>, edits: SharedEdits, widths: List<Dp>) {
    SharedCell(row[0], huds, edits, widths[0])
}

@Composable
private fun SharedCardSecondCell(row: List<SharedOption>, huds: List<Hud>, edits: SharedEdits, widths: List<Dp>) {
    // Rows can hold fewer than three options. The second and third cells render only when present,
    // and widths needs an entry for each one.
    row.getOrNull(1)?.let { SharedCell(it, huds, edits, widths[1]) }
}

@Composable
private fun SharedCardThirdCell(row: List<SharedOption>, huds: List<Hud>, edits: SharedEdits, widths: List<Dp>) {
    row.getOrNull(2)?.let { SharedCell(it, huds, edits, widths[2]) }
}

/** Applies a typed padding value through the shared edit. */
private fun sharedPaddingEdit(edit: ((Hud, Float) -> Unit, Float) -> Unit, write: (Hud, Float) -> Unit, value: Float) {
    edit(write, value)
}

/**
 * 0..100 px number field for the shared padding amount. It starts from the uniform value, or from the
 * first HUD's value when the padding varies, in which case it reads "Mixed".
 */
@Composable
private fun SharedPaddingPad(
    value: SharedValue<*>,
    option: SharedAmount,
    huds: List<Hud>,
    edit: ((Hud, Float) -> Unit, Float) -> Unit,
    write: (Hud, Float) -> Unit,
    width: Dp
) {
    // A mixed value reads from huds.first(), so huds must not be empty, and the option's value
    // must be a Number.
    var initial =
        (if (value is SharedValue.Single) (value.value as Number) else (option.read(huds.first()) as Number))
            .toFloat();
    // Remembered on edit and write so the callback keeps its identity across recompositions until
    // either one changes.
    NumberField(initial, remember(edit, write) {
        { it: Float -> sharedPaddingEdit(edit, write, it) }
    }, range = 0f..100f, unit = "px", format = mixedFormat(value.isMixed()), width = width, fontSize = 13.sp)
}

// ---- SharedCellColorWriter ----

/** Writes the picked color to every selected HUD, then records the edit. */
private class SharedCellColorWriter(
    private val option: SharedOption,
    private val huds: List<Hud>,
    private val edits: SharedEdits,
) : (Color) -> Unit {
    override fun invoke(value: Color) {
        (option as SharedColor).apply(huds, value.toArgb())
        edits.bump()
    }
}
