/*
 * Builds the HUD settings cards that edit several Huds at once. SharedCard takes the options
 * SharedOptions reports as shared for a section, resolves each one against the whole list so that
 * differing values can show as mixed, and sends every change through SharedEdits.set. For a
 * Background card of a group it may also add one group background row. SharedPadding writes the
 * four padding sides straight onto each Hud and bumps a revision counter so the combined and
 * per-side rows are recomputed. Each returns without drawing anything when the options it needs
 * are not available.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudGroup
import org.melmevik.oneconfig.api.hud.v1.HudGroups

@Composable
internal fun SharedCard(
    section: SharedSection,
    huds: List<Hud>,
    query: String,
    edits: SharedEdits,
    group: HudGroup? = null,
) {
    // With no shared options for this section and list of huds, no card is drawn at all.
    val options = SharedOptions.shared(section, huds)
    if (options.isEmpty()) return
    // The option with id "showBackground" becomes the header switch only if it is a SharedToggle;
    // otherwise cardSwitch is null, the header gets checked = null and its change handler does
    // nothing.
    val cardSwitch = options.firstOrNull { it.id == "showBackground" } as? SharedToggle
    edits.observe()
    val cardSwitchValue = cardSwitch?.resolve(huds)
    val groupBackgroundLabel = hudPanelText("group_background", "One background for the group")
    val singleBackground = section == SharedSection.Background && group != null && HudGroups.hasSingleBackground(group)
    val backgroundTakenOver = group != null && HudGroups.isBackgroundTakenOver(group)
    // Kotlin's all is true on an empty list, so a group with no huds counts as able to share a
    // background.
    val canShareBackground =
        group != null && group.huds.all { it.mergesBackground() && !it.borderEnabled }
    // indeterminate is true only when the header switch exists and its resolved state is mixed.
    CardSection(
        section.title,
        query,
        keywords =
            options.map { it.label }.let {
                // The group background label is added to the search keywords only in the case
                // where the group row below can appear.
                if (section == SharedSection.Background && group != null) {
                    it +
                        listOf(
                            groupBackgroundLabel,
                        )
                } else {
                    it
                }
            }.toTypedArray(),
        checked = cardSwitchValue?.let { cardSwitchValue.isOn },
        onCheckedChange = { value -> cardSwitch?.let { edits.set(it, huds, value) } },
        indeterminate = cardSwitchValue?.isMixed == true,
    ) {
        if (section == SharedSection.Background && group != null) {
            // The group row appears when the group already has a single background, or when the
            // background is taken over and every hud in the group can share it.
            if (singleBackground || (backgroundTakenOver && canShareBackground)) {
                GroupBackgroundRow(
                    group = group,
                    owners = group.huds,
                    groupEdits = edits,
                    title = groupBackgroundLabel,
                )
            }
        }
        for (option in options) {
            // The card's own switch is shown in the header, not as a row.
            if (option === cardSwitch) continue

            // Values are resolved against all huds on each composition, so a row reflects the
            // current state of the whole selection.
            val resolved = option.resolve(huds)
            when (option) {
                is SharedToggle ->
                    Toggle(
                        text = option.label,
                        enabled = true,
                        checked = resolved.isOn,
                        indeterminate = resolved.isMixed,
                    ) { edits.set(option, huds, it) }

                is SharedSelect -> {
                    val value = resolved.value
                    // A select whose resolved value is null gets no row.
                    if (value != null) {
                        when (option.kind) {
                            Kind.Dropdown ->
                                Selector(
                                    text = option.label,
                                    options = resolved.options.toTypedArray(),
                                    selected = value,
                                    anchor = SelectorAnchor.Split,
                                    enabled = true,
                                ) { edits.set(option, huds, it) }

                            Kind.Segmented ->
                                Segmented(
                                    text = option.label,
                                    options = resolved.options.toTypedArray(),
                                    selected = value,
                                    enabled = true,
                                ) { edits.set(option, huds, it) }

                            // Wheel and Slider kinds are drawn with the same split-anchored
                            // Selector as Dropdown.
                            Kind.Wheel, Kind.Slider ->
                                Selector(
                                    text = option.label,
                                    options = resolved.options.toTypedArray(),
                                    selected = value,
                                    anchor = SelectorAnchor.Split,
                                    enabled = true,
                                ) { edits.set(option, huds, it) }
                        }
                    }
                }

                is SharedAmount ->
                    Slider(
                        text = option.label,
                        min = option.min,
                        max = option.max,
                        value = resolved.value ?: option.min,
                        step = option.step,
                        decimals = option.decimals,
                        unit = option.unit,
                        indeterminate = resolved.isMixed,
                        enabled = true,
                    ) { edits.set(option, huds, it) }

                is SharedColor -> {
                    // As with selects, a null resolved color gets no row.
                    val color = resolved.value
                    if (color != null) {
                        ColorRow(
                            text = option.label,
                            color = color,
                            alpha = option.hasAlpha,
                        ) { edits.set(option, huds, it) }
                    }
                }
            }
        }
    }
}

@Composable
internal fun SharedPadding(
    huds: List<Hud>,
    query: String,
) {
    // The return inside map leaves the whole composable, so the padding card is dropped if any of
    // the four ids is missing or is not a SharedAmount.
    val sides =
        listOf("padLeft", "padRight", "padTop", "padBottom")
            .map { SharedOptions.find(it) as? SharedAmount ?: return }
    // All four sides must be shared by every hud, or the card is not shown.
    if (!sides.all { SharedOptions.isShared(it, huds) }) return

    val (left, right, top, bottom) = sides
    // Bumped after every padding edit so the rows below recompose.
    var revision by remember { mutableIntStateOf(0) }
    // Reading revision here subscribes this scope to it, so each increment in edit recomposes the
    // card.
    revision

    // The slider's Float is truncated with toInt, so 3.7 is written as 3 on every hud before
    // revision is bumped.
    val edit =
        remember(huds) {
            { write: (Hud, Int) -> Unit, value: Float ->
                val amount = value.toInt()
                for (hud in huds) {
                    write(hud, amount)
                }
                revision++
            }
        }
    // Starts true when any hud already has unequal left/right or top/bottom padding; the remember
    // has no key, so the choice survives later changes to huds.
    var perSide by
        remember {
            mutableStateOf(
                huds.any { it.padLeft != it.padRight || it.padTop != it.padBottom },
            )
        }

    CardSection(
        "Padding",
        query,
        keywords = arrayOf("Horizontal", "Vertical", "Per side", "Left", "Right", "Top", "Bottom"),
    ) {
        // Keyed on revision and perSide, so these are recomputed after each edit or toggle rather
        // than on every recomposition.
        val horizontal = remember(revision, perSide) { huds.all { it.padLeft == it.padRight } }
        val vertical = remember(revision, perSide) { huds.all { it.padTop == it.padBottom } }
        // Shown only while every hud has equal left and right padding; moving it to 6 sets both
        // sides of every hud to 6.
        if (horizontal) {
            // Left stands for both sides here, since right equals it on every hud.
            val value = left.resolve(huds).value ?: left.min
            Slider(
                text = "Horizontal",
                min = left.min,
                max = left.max,
                value = value,
                step = left.step,
                decimals = left.decimals,
                unit = left.unit,
                enabled = true,
            ) {
                edit({ hud, v -> hud.padLeft = v; hud.padRight = v }, it)
            }
        }
        if (vertical) {
            val value = top.resolve(huds).value ?: top.min
            Slider(
                text = "Vertical",
                min = top.min,
                max = top.max,
                value = value,
                step = top.step,
                decimals = top.decimals,
                unit = top.unit,
                enabled = true,
            ) {
                edit({ hud, v -> hud.padTop = v; hud.padBottom = v }, it)
            }
        }
        // The toggle only shows or hides the per-side rows and changes no padding.
        Toggle(
            text = "Per side",
            enabled = true,
            checked = perSide,
        ) { perSide = it }
        if (perSide) {
            // Each row writes only its own side, so editing left alone can make left and right
            // differ and hide the Horizontal slider after the revision bump.
            for ((amount, write) in
                listOf(
                    left to { hud: Hud, v: Int -> hud.padLeft = v },
                    right to { hud: Hud, v: Int -> hud.padRight = v },
                    top to { hud: Hud, v: Int -> hud.padTop = v },
                    bottom to { hud: Hud, v: Int -> hud.padBottom = v },
                )) {
                // Falls back to the side's minimum when the resolved value is null, for example
                // when huds disagree.
                val value = amount.resolve(huds).value ?: amount.min
                Slider(
                    text = amount.label,
                    min = amount.min,
                    max = amount.max,
                    value = value,
                    step = amount.step,
                    decimals = amount.decimals,
                    unit = amount.unit,
                    enabled = true,
                ) { edit(write, it) }
            }
        }
    }
}
