/*
 * Renders shared Position, Style and Settings pages for a selection of HUDs. Each public entry
 * point goes through SharedContent, which skips an empty selection, repairs each HUD's static size
 * once per selection and hands the list and the current SharedEdits to a page builder.
 * PositionAndScale builds one card of switches and sliders; each control reads a value from every
 * HUD and writes the same change back to each one. Whether a HudGroup is passed decides which rows
 * appear and whether a row edits the group or the HUDs one by one. InsetSection and the
 * HudDockWidget alignment row split between group and per-HUD editing in the same way.
 */
package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.hud.v1.Hud
import org.melmevik.oneconfig.api.hud.v1.HudGroup
import org.melmevik.oneconfig.api.hud.v1.HudGroups
import org.melmevik.oneconfig.internal.ui.hud.HudSettingsContent
import org.melmevik.oneconfig.internal.ui.hud.repairHudStaticSize
import org.melmevik.oneconfig.internal.ui.hud.screens.draggableHuds

/** Settings keys left out of the shared settings page. */
private val SINGLE_BACKGROUND_HIDDEN = setOf("merge")

/**
 * Reads true only for a Single value holding true, so a Mixed value (the HUDs disagree) counts as
 * off.
 */
private fun SharedValue<Boolean>.isOn(): Boolean = (this as? SharedValue.Single)?.value ?: false

/**
 * Tells a disagreement among the HUDs apart from a single shared value, whatever that value is.
 */
private fun SharedValue<*>.isMixed(): Boolean = this is SharedValue.Mixed

/**
 * Repairs the static size of the selected HUDs and renders [content] for them inside
 * the HUD settings content.
 */
@Composable
private fun SharedContent(
    huds: Collection<Hud>,
    content: @Composable (List<Hud>, SharedEdits) -> Unit,
) {
    // Takes one snapshot of the selection so the effect key and the list given to content are the
    // same object.
    val list = huds.toList()
    // An empty selection renders nothing and starts no repair, so callers below can count on at
    // least one HUD.
    if (list.isEmpty()) return
    // Keyed on the list, so the repair runs again only when a different selection is passed, not
    // on every recomposition.
    LaunchedEffect(list) {
        list.forEach { repairHudStaticSize(it) }
    }
    HudSettingsContent(list) { content(list, SharedEdits.current()) }
}

/**
 * The layout page shows only the position card and ignores the shared edits.
 */
@Composable
fun SharedLayout(
    huds: Collection<Hud>,
    query: String,
    group: HudGroup? = null,
) {
    SharedContent(huds) { list, _ ->
        PositionAndScale(list, query, group)
    }
}

/**
 * The style page passes the background edit handle along with the optional group.
 */
@Composable
fun SharedStyle(
    huds: Collection<Hud>,
    query: String,
    group: HudGroup? = null,
) {
    SharedContent(huds) { list, edits ->
        StylePages(list, query, edits.background, group = group)
    }
}

/**
 * The settings page uses a fresh SharedBackground and leaves out the keys in
 * SINGLE_BACKGROUND_HIDDEN.
 */
@Composable
fun SharedSettings(
    huds: Collection<Hud>,
    query: String,
) {
    SharedContent(huds) { list, edits ->
        SettingsPages(
            list,
            SharedBackground(),
            query,
            edits.background,
            exclude = SINGLE_BACKGROUND_HIDDEN,
        )
    }
}

/** Position and scale card over every selected HUD. */
@Composable
private fun PositionAndScale(
    huds: List<Hud>,
    query: String,
    group: HudGroup?,
) {
    // A group has one lock of its own; without a group the lock is resolved from the
    // selected HUDs and only reads as Locked when every HUD in it is.
    val locked = group?.locked
        ?: resolveShared(huds) { it.positioning.locked }.isOn()
    // Falls back to the whole selection when no HUD is draggable. Because SharedContent rejects an
    // empty list, movable is never empty here.
    val movable = draggableHuds(huds).ifEmpty { huds }
    // A selection in which nothing can be scaled drops the scale rows.
    val scalable = HudGroups.scalable(movable).isNotEmpty()
    // Whether the selected HUDs disagree on their lock; a group never does.
    val mixedLock = group == null && resolveShared(huds) { it.positioning.locked }.isMixed()
    // The header drops "& Scale" whenever the scale rows are hidden.
    val header = if (scalable) "Position & Scale" else "Position"
    // The label list passed with the query gains "Scale" and "Match scale" only when scalable,
    // through the spread operator.
    CardSection(
        header,
        query,
        "Lock position",
        *(if (scalable) arrayOf("Scale", "Match scale") else emptyArray()),
    ) { col1 ->
        if (group == null) {
            // Opacity runs from 0 to 1 in steps of 0.05 and is offered only when no group is
            // passed.
            SharedSlider(huds, "Opacity", 0f, 1f, 0.05f, { it.positioning.opacity }) { hud, value -> hud.positioning.opacity = value }
        }
        Grid(col1) {
            def("Align", "pos_align") {
                // Composing the Align row registers a dock widget over the same selection, next to
                // the inline DockPad.
                HudWindow.register(HudDockWidget(huds))
                SectionLabel("Align", Modifier.padding(end = 8.dp))
                DockPad(huds = huds)
            }
            // Appearing is editor chrome, window-level; surfaced while hovering a HUD.
            if (huds.any { it.status.hover }) {
                def("Appearing", "pos_appearing") { AppearingRow() }
            }
            // The switch gets mixedLock so it can show that the HUDs disagree; with a group,
            // mixedLock is always false.
            def("Lock", "pos_lock") {
                SharedSwitch(
                    huds,
                    "Lock",
                    labelWidth = col1,
                    read = { it.positioning.locked },
                    mixedLock,
                ) { hud, value -> hud.positioning.locked = value }
            }
            // Free positioning is offered only when some HUD can be scaled.
            def("Free", "pos_free", show = scalable) {
                SharedSwitch(huds, "Free", labelWidth = col1, read = { it.positioning.free }) { hud, value -> hud.positioning.free = value }
            }
            def("Snap to screen edge", "pos_edge") {
                SharedSwitch(huds, "Snap to screen edge", labelWidth = col1, read = { it.positioning.edgeSnap }) { hud, value -> hud.positioning.edgeSnap = value }
            }
            def("Snap to screen item", "pos_humans") {
                SharedSwitch(huds, "Snap to screen item", labelWidth = col1, read = { it.positioning.humanSnap }) { hud, value -> hud.positioning.humanSnap = value }
            }
            def("Snap to HUD item", "pos_hud") {
                SharedSwitch(huds, "Snap to HUD item", labelWidth = col1, read = { it.positioning.hudSnap }) { hud, value -> hud.positioning.hudSnap = value }
            }
            // Snap distance runs from 0 to 25 in whole steps and is shown only for a scalable
            // selection.
            def("Snap distance", "pos_dist", show = scalable) {
                SharedSlider(huds, "Snap distance", 0f, 25f, 1f, { it.positioning.snapDistance }, sliderWidth = col1) { hud, value -> hud.positioning.snapDistance = value }
            }
            // Resize and scroll-to-resize act on a HUD's scale, so they sit with Scale.
            def("Resize", "pos_resize", show = scalable) {
                // Only TextHud instances among the movable HUDs take part; HUDs of other types are
                // left unchanged by both rows.
                val resize = movable.filterIsInstance<TextHud>()
                SharedSwitch(resize, "Resize", labelWidth = col1, read = { it.positioning.resizable }) { hud, value -> hud.positioning.resizable = value }
                // One slider drives both anchors and reads only the horizontal one. For example,
                // 0.25 sets anchorHorizontal and anchorVertical to 0.25, so the anchor moves along
                // the diagonal.
                SharedSlider(resize, "Anchor to", 0f, 1f, .05f, { it.positioning.anchorHorizontal }, sliderWidth = col1) { hud, value ->
                    hud.positioning.anchorHorizontal = value
                    hud.positioning.anchorVertical = value
                }
            }
            def("Scroll to resize", "pos_scroll", show = scalable) {
                SharedSwitch(huds, "Scroll to resize", labelWidth = col1, read = { it.positioning.scrollWheel }) { hud, value -> hud.positioning.scrollWheel = value }
            }
            // Scale sits with Position: it drives the group's size. Locking resets it to 1.
            def("Scale", "pos_scale", show = scalable) {
                // With a group, the group alone is the target and one scale is read and written;
                // otherwise each movable HUD is scaled.
                val target = group?.let { listOf(it) } ?: movable
                // Shows the realized scale as a float and writes through HudScale.set in steps of
                // 0.25 between HudScale.MIN and MAX.
                SharedSlider(target, "Scale", HudScale.MIN, HudScale.MAX, .25f, { HudScale.realized(it).toFloat() }) { hud, value ->
                    HudScale.set(hud, value.toDouble())
                }
            }
            // Rotation sits with Scale: it orients the group's whole box. Lock resets it to 0.
            def("Rotation", "pos_rotation", show = scalable) {
                // The value is stored modulo 360, so a written 360 would become 0; the slider
                // itself stops at 359.9 in steps of 0.1.
                SharedSlider(target = movable, label = "Rotation", min = 0f, max = 359.9f, step = 0.1f, read = { it.positioning.rotation }, sliderWidth = col1) { hud, value ->
                    hud.positioning.rotation = value % 360f
                }
            }
            // Match scale sets every movable HUD to the whole group's render height.
            def("Match scale", "pos_match", show = scalable) {
                // Matching needs a group's render height as the reference, so without a group only
                // a hint is shown.
                if (group == null) {
                    InfoParagraph("Select multiple HUDs to match their scale.")
                } else {
                    InfoParagraph(
                        "Set all HUDs to the same scale",
                        bold = "match scale",
                    )
                    Button(
                        onClick = {
                            val ref = group.renderHeight
                            if (ref > 0) {
                                for (hud in movable) {
                                    val base = hud.positioning.renderHeight / hud.positioning.scale
                                    if (base > 0) {
                                        HudScale.set(hud, ref / base)
                                    }
                                }
                            }
                        },
                        modifier = Modifier.padding(top = 4.dp),
                    ) {
                        Text(text = "Match sizes to the group")
                    }
                }
            }
        }
        // Per-axis alignment rows exist only for a group. Each side offers the HudAlignment.SEVEN
        // options and writes one positioning field per HUD.
        if (group != null) {
            // Per-axis alignment of each HUD inside the group box.
            def("Align in group", "pos_align_grp") {
                Grid(col1) {
                    def("Horizontal-left", "pos_align_l") {
                        SharedSegmented(
                            huds,
                            "Horizontal-left",
                            read = { it.positioning.alignLeft },
                            labelWidth = col1,
                            options = HudAlignment.SEVEN,
                            label = HudAlignment::label,
                        ) { hud, value -> hud.positioning.alignLeft = value }
                    }
                    // Same form as the left-side row, bound to alignRight.
                    def("Horizontal-right", "pos_align_r") {
                        SharedSegmented(
                            huds,
                            "Horizontal-right",
                            read = { it.positioning.alignRight },
                            labelWidth = col1,
                            options = HudAlignment.SEVEN,
                            label = HudAlignment::label,
                        ) { hud, value -> hud.positioning.alignRight = value }
                    }
                    // Vertical counterpart, bound to alignTop.
                    def("Vertical-top", "pos_align_t") {
                        SharedSegmented(
                            huds,
                            "Vertical-top",
                            read = { it.positioning.alignTop },
                            labelWidth = col1,
                            options = HudAlignment.SEVEN,
                            label = HudAlignment::label,
                        ) { hud, value -> hud.positioning.alignTop = value }
                    }
                    // Vertical counterpart, bound to alignBottom.
                    def("Vertical-bottom", "pos_align_b") {
                        SharedSegmented(
                            huds,
                            "Vertical-bottom",
                            read = { it.positioning.alignBottom },
                            labelWidth = col1,
                            options = HudAlignment.SEVEN,
                            label = HudAlignment::label,
                        ) { hud, value -> hud.positioning.alignBottom = value }
                    }
                }
            }
        }
        // Per-side group insets, shown only for a pinned group.
        if (group != null && group.layoutMode == HudLayoutMode.GROUP) {
            // The group here is non-null, so InsetSection takes its group branch.
            def("Inset", "pos_inset") {
                InsetSection(group, huds, col1)
            }
        }
    }
}

/**
 * The content box's insets, per side. A group edits its own insets and applies them;
 * without a group each selected HUD is written directly (negative allowed).
 */
@Composable
private fun InsetSection(group: HudGroup?, huds: List<Hud>, labelWidth: Dp) {
    // Group insets run from 0 to 16. Each change sets one side first and then calls applyInsets
    // with the group id, so the new value is in place before it is applied.
    if (group != null) {
        def("Top", "in_top") {
            SliderSetting("Top", group.topInset, 0f, 16f, 1f, sliderWidth = labelWidth) {
                group.topInset = it
                HudGroups.applyInsets(group.id)
            }
        }
        def("Right", "in_right") {
            SliderSetting("Right", group.rightInset, 0f, 16f, 1f, sliderWidth = labelWidth) {
                group.rightInset = it
                HudGroups.applyInsets(group.id)
            }
        }
        def("Bottom", "in_bottom") {
            SliderSetting("Bottom", group.bottomInset, 0f, 16f, 1f, sliderWidth = labelWidth) {
                group.bottomInset = it
                HudGroups.applyInsets(group.id)
            }
        }
        def("Left", "in_left") {
            SliderSetting("Left", group.leftInset, 0f, 16f, 1f, sliderWidth = labelWidth) {
                group.leftInset = it
                HudGroups.applyInsets(group.id)
            }
        }
    } else {
        // No group (multi-select): raw per-side inset, applied to each HUD.
        Grid(8.dp, 80.dp) {
            def("Top", "in_top") {
                SharedSlider(huds, "Top", -16f, 16f, 1f, { it.positioning.innerInsetTop }, sliderWidth = labelWidth) { hud, value ->
                    hud.positioning.innerInsetTop = value
                }
            }
            def("Right", "in_right") {
                SharedSlider(huds, "Right", -16f, 16f, 1f, { it.positioning.innerInsetRight }, sliderWidth = labelWidth) { hud, value ->
                    hud.positioning.innerInsetRight = value
                }
            }
            def("Bottom", "in_bottom") {
                SharedSlider(huds, "Bottom", -16f, 16f, 1f, { it.positioning.innerInsetBottom }, sliderWidth = labelWidth) { hud, value ->
                    hud.positioning.innerInsetBottom = value
                }
            }
            def("Left", "in_left") {
                SharedSlider(huds, "Left", -16f, 16f, 1f, { it.positioning.innerInsetLeft }, sliderWidth = labelWidth) { hud, value ->
                    hud.positioning.innerInsetLeft = value
                }
            }
        }
    }
}

/**
 * The workspace alignment row: a 3x3 dock pad next to a hint explaining it. With a group
 * it snaps the group box; otherwise it sets each HUD's anchors.
 */
private class HudDockWidget(private val huds: List<Hud>) : HudWindowWidget() {
    /**
     * Fixed id for this widget, the same for every selection.
     */
    override val id: String = "hud_dock"
    /**
     * The open flag is the shared hover_widget_open state, not per-instance state, so every
     * HudDockWidget opens and closes together.
     */
    override val open: MutableState<Boolean> get() = hover_widget_open

    @Composable
    override fun body() {
        // The group is looked up from the first HUD only. An empty list returns before anything is
        // drawn.
        val group = HudGroups.find(huds.firstOrNull() ?: return)
        // A found group gets one row that aligns the whole box. The return skips the per-HUD rows.
        if (group != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                SectionLabel("Align", Modifier.padding(end = 8.dp))
                DockPad(group = group)
                SectionLabel(
                    "aligns the group box",
                    Modifier.padding(start = 8.dp),
                )
            }
            return
        }
        // This row writes the HUD's anchors by name and reflects the live value.
        for (hud in huds) {
            val pos = hud.positioning
            // The second argument is -1 here and 0 in the button label below. When this yields
            // null, a button replaces the named-anchor control.
            val horizontal = GravityPoint.horizontalWindow(pos.anchorHorizontal.toFloat(), -1f)
            val vertical = GravityPoint.verticalWindow(pos.anchorVertical.toFloat(), -1f)
            Row(verticalAlignment = Alignment.CenterVertically) {
                SectionLabel(
                    hud.text.name,
                    Modifier.width(140.dp).padding(end = 5.dp),
                )
                DockPad(hud = hud)
                Spacer(Modifier.width(10.dp))
                if (horizontal != null) {
                    HorizontalAnchors(GravityPoint.title(horizontal)) {
                        pos.anchorHorizontal = it
                    }
                } else {
                    // Clicking rewrites the anchor through GravityPoint.horizontal, which can
                    // bring it back to a value the named control handles.
                    Button(
                        onClick = {
                            pos.anchorHorizontal = GravityPoint.horizontal(pos.anchorHorizontal.toFloat()).toDouble()
                        },
                        modifier = Modifier.padding(horizontal = ButtonSpacing),
                    ) {
                        SectionLabel("H: ${horizontalAnchorLabel(GravityPoint.horizontalWindow(pos.anchorHorizontal.toFloat(), 0f))}")
                    }
                }
                // Vertical counterpart of the horizontal logic above, using anchorVertical.
                if (vertical != null) {
                    VerticalAnchors(GravityPoint.title(vertical)) {
                        pos.anchorVertical = it
                    }
                } else {
                    Button(
                        onClick = {
                            pos.anchorVertical = GravityPoint.vertical(pos.anchorVertical.toFloat()).toDouble()
                        },
                        modifier = Modifier.padding(horizontal = ButtonSpacing),
                    ) {
                        // The button label uses verticalLabel on the window value computed with 0
                        // as the second argument.
                        SectionLabel("V: ${verticalLabel(GravityPoint.verticalWindow(pos.anchorVertical.toFloat(), 0f))}")
                    }
                }
                // The resize hint appears only for HUDs whose resizable flag is on.
                if (pos.resizable) {
                    SectionLabel(
                        "drag a corner to resize",
                        Modifier.padding(start = 10.dp),
                    )
                }
            }
        }
    }

    /**
     * Values below 0.375 read Top and values above 0.625 read Bottom. The band from 0.375 to
     * 0.625, both ends included, reads Center; 0.5 is Center and 0.7 is Bottom.
     */
    override fun verticalLabel(value: Float) = when {
        value < 0.375f -> "Top"
        value > 0.625f -> "Bottom"
        else -> "Center"
    }

    /** The horizontal counterpart of [verticalLabel], using the same thresholds. */
    private fun horizontalAnchorLabel(value: Float) = when {
        // For example, 0.2 reads Left, 0.625 reads Center and 0.9 reads Right.
        value < 0.375f -> "Left"
        value > 0.625f -> "Right"
        else -> "Center"
    }
}
