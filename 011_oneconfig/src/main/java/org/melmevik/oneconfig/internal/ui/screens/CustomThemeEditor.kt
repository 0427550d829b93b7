/*
 * Builds the custom-theme screens: a card that shows and switches saved custom themes, menus for
 * creating, duplicating and deleting them, and a full editor whose controls each produce a changed
 * spec. Every edit goes through updateLatest, which finds the stored spec by id in CustomThemes
 * and writes only when the result differs. Activation goes through customTheme and ThemeRegistry.
 * Theme codes travel through the clipboard: copying encodes a spec and reads it back to confirm,
 * and pasting decodes text into an EditorNotice that a later Add imports. Notices live in one
 * MutableState, and a limit of 8 custom themes gates creating, duplicating and the full-list
 * message.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.internal.ui.shell.PageGutter
import org.melmevik.oneconfig.internal.ui.themes.UiFonts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import kotlin.text.Regex
import kotlinx.coroutines.delay
import org.melmevik.design.ui.components.ArmedConfirmButton
import org.melmevik.design.ui.components.Chip
import org.melmevik.design.ui.components.ColorPickerPopup
import org.melmevik.design.ui.components.Confirm
import org.melmevik.design.ui.components.ControlSize
import org.melmevik.design.ui.components.ControlStyle
import org.melmevik.design.ui.components.DropdownMenu
import org.melmevik.design.ui.components.IconButton
import org.melmevik.design.ui.components.IconButtonStyle
import org.melmevik.design.ui.components.MenuAction
import org.melmevik.design.ui.components.MenuEntry
import org.melmevik.design.ui.components.MenuHeading
import org.melmevik.design.ui.components.MenuSeparator
import org.melmevik.design.ui.components.SegmentedChips
import org.melmevik.design.ui.components.Slider
import org.melmevik.design.ui.components.TextButton
import org.melmevik.design.ui.components.TextField
import org.melmevik.design.ui.components.TooltipBox
import org.melmevik.design.ui.components.TooltipPlacement
import org.melmevik.design.ui.components.control
import org.melmevik.design.ui.components.rememberColorPickerModel
import org.melmevik.design.ui.internal.components.Icon
import org.melmevik.design.ui.internal.components.glassHover
import org.melmevik.design.ui.internal.components.polyGlassSurface
import org.melmevik.design.ui.internal.themes.LocalTheme
import org.melmevik.design.ui.internal.themes.UITheme
import org.melmevik.design.ui.internal.themes.accent
import org.melmevik.oneconfig.internal.ui.themes.contrastRatio
import org.melmevik.oneconfig.internal.ui.themes.isCustom
import org.melmevik.design.ui.internal.themes.playerAccent
import org.melmevik.design.ui.theme.FontSlot
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.layout.FlexibleLayout
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.CustomBase
import org.melmevik.oneconfig.internal.ui.themes.CustomCorners
import org.melmevik.oneconfig.internal.ui.themes.CustomFont
import org.melmevik.oneconfig.internal.ui.themes.CustomFontPick
import org.melmevik.oneconfig.internal.ui.themes.CustomThemeSpec
import org.melmevik.oneconfig.internal.ui.themes.CustomThemes
import org.melmevik.oneconfig.internal.ui.themes.ThemeRegistry
import org.melmevik.oneconfig.internal.ui.themes.customSpec
import org.melmevik.oneconfig.internal.ui.themes.previewAsset
import org.melmevik.oneconfig.utils.v1.ClipboardHelper

/** The pasted clipboard as an import offer, or the couldn't-read message. */
fun pastedThemeNotice(): EditorNotice {
	// A null clipboard read becomes an empty string, so decode always receives text; surrounding
	// whitespace is trimmed first.
	val code = ClipboardHelper.getString()?.trim() ?: ""
	val spec = CustomThemeSpec.decode(code, "preview")
		?: return EditorNotice.Message(translated("oneconfig.themes.custom.paste_invalid", "That isn't a theme code"))
	// The offer keeps the raw trimmed code, not the decoded spec, so Add later imports exactly
	// this text; only the name is taken from the decoded spec.
	return EditorNotice.Import(code, spec.name)
}

/** Setting the value to null clears the line; a message clears itself after a few seconds. */
@Composable
fun rememberThemeCodeNotice(): MutableState<EditorNotice?> {
	val notice = remember { mutableStateOf<EditorNotice?>(null) }
	// The effect is keyed on the current value, so each new notice restarts it. A fresh Message
	// gets the full 2.5 seconds, and replacing it earlier cancels the pending clear. An Import
	// notice is never cleared here and stays until something else sets the state.
	LaunchedEffect(notice.value) {
		if (notice.value is EditorNotice.Message) {
			delay(2500L)
			notice.value = null
		}
	}
	return notice
}

/**
 * The card-sized preview of an empty custom theme: a canvas filling the box
 * with a plus icon centered on it.
 */
@Composable
private fun EmptyCustomPreview(modifier: Modifier) {
	// The theme is read during composition and passed into the draw lambda, because the Canvas
	// draw block is not composable and cannot read LocalTheme.
	val theme = LocalTheme.current
	Box(modifier, contentAlignment = Alignment.Center) {
		// The dashed border is drawn across the whole box, behind the centered plus icon.
		Canvas(modifier = Modifier.matchParentSize()) { drawEmptyPreviewBorder(theme) }
		Icon("plus", theme.textColorSecondary, modifier = Modifier.size(18.dp))
	}
}

/**
 * A preview drawn from a custom theme spec: the corner radius follows the spec's
 * corners, and the accent is the spec's own or the player accent when it has none.
 */
@Composable
fun CustomThemePreview(spec: CustomThemeSpec, modifier: Modifier) {
	// A null accent means the theme follows the player's accent, so the preview uses playerAccent
	// in that case.
	val accentColor = spec.accent ?: playerAccent
	// The radii are small because the preview is card-sized. drawCustomThemePreview scales the
	// outer card radius by 1.5, so ROUNDED gives 6dp outside and 4dp on the inner panels, while
	// SQUARE gives 0 everywhere.
	val corner = when (spec.corners) {
		CustomCorners.ROUNDED -> 4.dp
		CustomCorners.SOFT -> 2.dp
		CustomCorners.SQUARE -> 0.dp
	}
	Canvas(modifier) { drawCustomThemePreview(spec, accentColor, corner) }
}

/**
 * Minimum contrast ratio between main text and background. The editor warns below it, and
 * fixContrast lifts the text colour until this ratio is reached; for example, a ratio of 4.2
 * triggers the warning.
 */
private const val TEXT_CONTRAST = 4.5f

/**
 * A lower threshold for secondary text, checked and adjusted the same way as TEXT_CONTRAST.
 */
private const val SECONDARY_CONTRAST = 3f

/**
 * The fixed label column in EditorRow, so controls in different rows start at the same x.
 */
private val EditorLabelWidth = 110.dp

/**
 * The label cell takes the height of a compact control, so a one-line label is vertically centered
 * against the control beside it.
 */
private val EditorControlHeight = ControlSize.Compact.height

/**
 * Shared width for the name field and the glass slider.
 */
private val EditorFieldWidth = 320.dp

/**
 * Spacing used between editor rows and between items in the flexible rows.
 */
private val EditorGap = 8.dp

/**
 * The start-from previews, both the SVG image and the drawn custom preview, share this size so
 * menu entries line up.
 */
private val StartFromPreviewWidth = 42.dp

private val StartFromPreviewHeight = 27.dp

/**
 * A custom theme reports its spec's base directly. Other themes are classified by their flags,
 * with PolyGlass checked before Minecraft, and anything else counts as Polyfrosted. deleteCustom
 * uses this to find a built-in theme that resembles the deleted one.
 */
private fun baseOf(theme: UITheme): CustomBase = theme.customSpec?.base
    ?: when {
        theme.isPolyGlass -> CustomBase.POLYGLASS
        theme.isMinecraftStyle -> CustomBase.MINECRAFT
        else -> CustomBase.POLYFROSTED
    }

/**
 * Prefers an already registered theme whose previewImage equals the spec's themeId, so activation
 * reuses the registered instance. Only when none matches is a new UITheme built from the spec.
 */
private fun customTheme(spec: CustomThemeSpec): UITheme =
    ThemeRegistry.registry.firstOrNull { it.previewImage == spec.themeId } ?: spec.toUITheme()

private fun activateCustom(spec: CustomThemeSpec) {
    // Every activation of a custom spec in this file goes through here, and therefore through
    // customTheme's registry lookup.
    ThemeRegistry.activate(customTheme(spec))
}

/**
 * Matches a trailing " copy" or " copy #N", so copying "Ocean copy #3" starts again from "Ocean"
 * instead of stacking suffixes.
 */
private val CopySuffix = Regex(" copy(?: #\\d+)?$")

fun customCopyName(source: String): String {
    // If stripping leaves nothing but blanks, the whole source is kept as the root. For example, "
    // copy" reduces to "", so " copy" itself is used.
    val root = source.replace(CopySuffix, "").ifBlank { source }
    // The names of all stored specs. A candidate is accepted only if no stored spec has exactly
    // that name.
    val taken = CustomThemes.specs.mapTo(HashSet()) { it.name }
    // The IntRef acts as a mutable int counter that runs over attempts 1 to 9.
    val n = Ref.IntRef()
    n.element = 1
    do {
        var base = root
        // Attempt 1 uses the unnumbered format and attempts 2 to 9 use the numbered one. With the
        // default strings, "Ocean" tries "Ocean copy", then "Ocean copy #2", and so on.
        var candidate = customCopyNameFormat(n.element, base)
        // Shorten the base until the formatted name fits in 24 characters.
        while (candidate.length > 24 && base.isNotEmpty()) {
            // Trailing spaces are trimmed after each cut, so the shortened base never leaves a run
            // of spaces before the suffix.
            base = base.dropLast(1).trimEnd()
            candidate = customCopyNameFormat(n.element, base)
        }
        if (candidate !in taken) return candidate
        n.element++
    } while (n.element <= 9)
    // When all nine candidates are taken the counter ends at 10, so the result is the first 20
    // characters of the root plus " #10". That is at most 24 characters, and it is returned as is.
    return root.take(20) + " #" + n.element
}

fun createCustomFrom(source: UITheme): Boolean {
    // For a custom source, the stored spec name is used as the root rather than the theme's
    // display name. A null result from createFrom makes the function return false, and nothing is
    // activated.
    val spec = CustomThemes.createFrom(source, customCopyName(source.customSpec?.name ?: source.name))
        ?: return false
    activateCustom(spec)
    return true
}

private fun duplicateCustom(spec: CustomThemeSpec): EditorNotice? {
    // The spec is copied by encoding it and importing the code, the same path a pasted theme
    // takes. A null import is reported with the full-list message.
    val copy = CustomThemes.import(spec.encode()) ?: return EditorNotice.Message(fullMessage())
    // The imported copy still carries the original name, so it is renamed through customCopyName
    // and stored with update before it is activated.
    val named = copy.copy(name = customCopyName(spec.name))
    CustomThemes.update(named)
    activateCustom(named)
    // Null tells callers there is nothing to show; they only forward non-null notices.
    return null
}

private fun copyCodeNotice(spec: CustomThemeSpec): EditorNotice =
    if (spec.encode().let { code -> ClipboardHelper.setString(code); ClipboardHelper.getString() == code }) {
        EditorNotice.Message(translated("oneconfig.themes.custom.copied", "Code copied"))
    } else {
        EditorNotice.Message(translated("oneconfig.themes.custom.copy_failed", "Couldn't reach the clipboard"))
    }

private fun deleteCustom(spec: CustomThemeSpec) {
    // Another theme is activated only when the spec being deleted is the active one, and this
    // happens before the spec is removed from the store.
    if (ThemeRegistry.activeTheme?.customSpec?.id == spec.id) {
        // Prefers the first built-in theme with the same base and the same light or dark mode; for
        // example, a light Minecraft-based custom theme falls back to the first light Minecraft
        // built-in. Otherwise it takes any non-custom theme, and if there is none, nothing is
        // activated.
        val fallback = ThemeRegistry.registry.firstOrNull {
            !it.isCustom() && baseOf(it) == spec.base && it.isLight == spec.light
        } ?: ThemeRegistry.registry.firstOrNull { !it.isCustom() }
        fallback?.let(ThemeRegistry::activate)
    }
    // The spec is removed whether or not it was active.
    CustomThemes.remove(spec.id)
}

private fun askDeleteCustom(spec: CustomThemeSpec) {
    // The card menu asks before deleting; deleteCustom runs only from onConfirm.
    Confirm.ask(
        title = translated("oneconfig.themes.custom.delete_title", "Delete \"%s\"?", spec.name),
        text = translated(
            "oneconfig.themes.custom.delete_text",
            "This custom theme will be gone for good. Copy its code first if you want to keep it.",
        ),
        confirmLabel = translated("oneconfig.themes.custom.delete", "Delete"),
        onConfirm = { deleteCustom(spec) },
        icon = "trash",
    )
}

private fun customThemeMenu(
    spec: CustomThemeSpec,
    active: Boolean,
    onNotice: (EditorNotice) -> Unit,
): List<MenuEntry> {
    // The same limit of 8 that fullMessage reports. Once 8 specs exist, Duplicate is disabled and
    // shows that message as its reason.
    val full = CustomThemes.specs.size >= 8
    // Activate is disabled for the active spec. Edit instead activates the spec only when it is
    // not already active, so Edit on the active theme changes nothing. Duplicate reports a failure
    // through onNotice, and Copy code always produces a notice.
    return listOf(
        MenuAction(
            translated("oneconfig.themes.menu.activate", "Activate"),
            { activateCustom(spec) },
            icon = "check-circle",
            enabled = !active,
        ),
        MenuAction(
            translated("oneconfig.themes.menu.edit", "Edit"),
            { if (!active) activateCustom(spec) },
            icon = "paintbrush",
        ),
        MenuAction(
            translated("oneconfig.themes.custom.duplicate", "Duplicate"),
            { duplicateCustom(spec)?.let(onNotice) },
            icon = "copy-plus",
            enabled = !full,
            disabledReason = if (full) fullMessage() else null,
        ),
        MenuAction(
            translated("oneconfig.themes.custom.copy", "Copy code"),
            { onNotice(copyCodeNotice(spec)) },
            leading = { Icon("copy", modifier = Modifier.size(14.dp)) },
        ),
        MenuSeparator,
        MenuAction(
            translated("oneconfig.themes.custom.delete", "Delete"),
            { askDeleteCustom(spec) },
            icon = "trash",
            danger = true,
        ),
    )
}

/**
 * Both label functions cover every enum entry, so adding an entry to CustomBase or CustomCorners
 * requires a new branch here.
 */
internal fun baseLabel(base: CustomBase): String = when (base) {
    CustomBase.POLYFROSTED -> translated("oneconfig.themes.custom.base.polyfrosted", "Polyfrosted")
    CustomBase.POLYGLASS -> translated("oneconfig.themes.custom.base.polyglass", "PolyGlass")
    CustomBase.MINECRAFT -> translated("oneconfig.themes.custom.base.minecraft", "Minecraft")
}

internal fun cornersLabel(corners: CustomCorners): String = when (corners) {
    CustomCorners.ROUNDED -> translated("oneconfig.themes.custom.corners.rounded", "Rounded")
    CustomCorners.SOFT -> translated("oneconfig.themes.custom.corners.soft", "Soft")
    CustomCorners.SQUARE -> translated("oneconfig.themes.custom.corners.square", "Square")
}

private fun fontLabel(font: CustomFont): String = when (font) {
    CustomFont.POPPINS -> translated("oneconfig.themes.custom.font.poppins", "Poppins")
    CustomFont.MINECRAFT -> translated("oneconfig.themes.custom.font.minecraft", "Minecraft")
}

/**
 * A built-in choice uses its translated font label, while an installed family is shown under its
 * own family name.
 */
internal fun textFontLabel(choice: TextFontChoice): String = when (choice) {
    is TextFontChoice.Builtin -> fontLabel(choice.font)
    is TextFontChoice.Family -> choice.name
}

/**
 * Applies change to the spec currently stored under this id, not to one captured at composition,
 * so edits made since then are kept. A missing id, for example after deletion, does nothing.
 */
private fun updateLatest(id: String, change: (CustomThemeSpec) -> CustomThemeSpec) {
    val spec = CustomThemes.specs.firstOrNull { it.id == id } ?: return
    val next = change(spec)
    // An equal result skips the write, so re-picking the same chip or the same rounded slider
    // value causes no store update.
    if (next != spec) CustomThemes.update(next)
}

// Blends the color toward white or black, whichever contrasts more with the background,
// in steps of 0.05 until the target ratio is reached.
private fun fixContrast(color: Color, background: Color, target: Float): Color {
    // The blend target is whichever of white or black contrasts more with the background, so a
    // dark background pulls the colour toward white.
    val toward = if (Color.White.contrastRatio(background) >= Color.Black.contrastRatio(background)) {
        Color.White
    } else {
        Color.Black
    }
    var lifted = color
    var amount = 0f
    // Each pass mixes 5% more of the target into the original colour, not into the previous
    // result, until the ratio is reached. A colour that already meets the target comes back
    // unchanged. After about 20 passes the colour is pure white or black even if the ratio still
    // falls short.
    while (amount < 1f && lifted.contrastRatio(background) < target) {
        amount += 0.05f
        // coerceAtMost keeps the mix at 1 if the float sum slightly overshoots.
        lifted = lerp(color, toward, amount.coerceAtMost(1f))
    }
    return lifted
}

// Card for the custom themes: shows the active custom theme, or else the picked (or first) saved one.
@Composable
fun CustomThemeCard(modifier: Modifier, onNotice: (EditorNotice) -> Unit) {
    val theme = LocalTheme.current
    val specs = CustomThemes.specs
    val active = theme.customSpec
    // The saved pick survives recreation. It starts at the active spec's id, or else the first
    // stored spec's id, or null when none is stored.
    val pickedIdState = rememberSaveable { mutableStateOf(active?.id ?: specs.firstOrNull()?.id) }
    var pickedId by pickedIdState
    // Whenever a custom theme becomes active, the pick follows it. When the active theme stops
    // being custom, the last pick is kept.
    LaunchedEffect(active?.id) { if (active != null) pickedId = active.id }

    // Priority: the active custom spec, then the picked id, then the first stored spec. Null
    // appears only when nothing is stored, because a stale picked id falls through to the first
    // spec.
    val shown = active ?: specs.firstOrNull { it.id == pickedId } ?: specs.firstOrNull()
    // Whether the start-from menu is open. It is opened by clicking an empty card or by the plus
    // button.
    val startOpen = remember { mutableStateOf(false) }

    // Clicking the card activates the shown spec, or opens the start-from menu when there is none.
    // The menu is empty without a shown spec and treats the shown spec as active only when its id
    // matches the active one.
    ThemeCardShell(
        title = "oneconfig.themes.custom".translated("Custom"),
        selected = active != null,
        modifier = modifier,
        onClick = { if (shown != null) activateCustom(shown) else startOpen.value = true },
        preview = { cardPreview(shown) },
        controls = { cardContent(shown, specs, pickedIdState, active, onNotice, startOpen) },
        footer = { customThemeCaption() },
        menu = { if (shown == null) emptyList() else customThemeMenu(shown, active?.id == shown.id, onNotice) },
    )
}

@Composable
private fun StartFromButton(open: Boolean, onOpenChange: (Boolean) -> Unit) {
    // The box anchors the dropdown menu to the button.
    Box(contentAlignment = Alignment.TopStart) {
        // Each press toggles the menu by inverting the current open flag.
        IconButton(
            icon = "plus",
            contentDescription = translated("oneconfig.themes.tooltip.custom_new", "New custom theme"),
            onClick = { onOpenChange(!open) },
            style = IconButtonStyle.Framed,
            size = ControlSize.Compact,
            tooltipPlacement = TooltipPlacement.AboveCenter,
        )
        // The menu is only composed while open, and dismissing it reports false back to the
        // owner's state.
        if (open) DropdownMenu(expanded = true, onDismiss = { onOpenChange(false) }, entries = startFromEntries())
    }
}

/** Built-in themes first, then your own custom themes under their own heading. */
private fun startFromEntries(): List<MenuEntry> = buildList {
    // The start-from menu always begins with this heading, followed by every non-custom registered
    // theme as an entry that creates a copy of it.
    add(MenuHeading(translated("oneconfig.themes.custom.start_from", "Start from")))
    ThemeRegistry.registry.filterNot { it.isCustom() }.forEach { source ->
        add(MenuAction(source.name, { createCustomFrom(source) }, leading = { StartFromThemePreview(source) }))
    }
    // The stored specs are snapshotted as the entries are built.
    val yours = CustomThemes.specs.toList()
    if (yours.isNotEmpty()) {
        add(MenuHeading(translated("oneconfig.themes.custom.start_from.yours", "Your custom themes")))
        // A custom source is resolved through customTheme first, so the copy is made from the
        // registered theme when one matches its themeId.
        yours.forEach { spec ->
            add(MenuAction(spec.name, { createCustomFrom(customTheme(spec)) }, leading = { StartFromCustomPreview(spec) }))
        }
    }
}

// Preview image for a start-from menu entry, loaded from the bundled SVG assets.
@Composable
private fun StartFromPreview(asset: String) {
    // The asset name is placed into a fixed SVG path under the bundled images.
    Image(
        painter = painterResource("/assets/oneconfig/images/$asset.svg"),
        contentDescription = null,
        modifier = Modifier.size(StartFromPreviewWidth, StartFromPreviewHeight),
    )
}

/** A labelled editor row: the label in a fixed-width cell, the control filling the remaining width. */
@Composable
private fun EditorRow(label: String, content: @Composable () -> Unit) {
    // Top alignment keeps the label beside the first line of the control when the content grows
    // taller than one control.
    Row(verticalAlignment = Alignment.Top) {
        Box(Modifier.width(EditorLabelWidth).height(EditorControlHeight), contentAlignment = Alignment.CenterStart) {
            Text(label, color = LocalTheme.current.textColorSecondary, fontSize = LocalTheme.current.typography.label.fontSize)
        }
        // The weight gives the control all the width left after the fixed label cell.
        Box(Modifier.weight(1f)) { content() }
    }
}

/** Opaque `#RRGGBB` rendering of a colour (alpha dropped). */
private fun opaqueHex(color: Color): String = String.format("#%06X", color.toArgb() and 0xFFFFFF)

private fun applyCustomTheme(spec: CustomThemeSpec) {
    CustomThemes.update(spec)
}

/** Draw a miniature “window” showing what the theme looks like. */
private fun DrawScope.drawCustomThemePreview(
    cfg: CustomThemeSpec,
    themeAccent: Color,
    shape: Dp
) {
    // r is the inner radius; the outer card uses 1.5 times r, and sidebar bars and text blocks use
    // a fixed 1dp radius.
    val r = shape.toPx()
    val radius = CornerRadius(r)
    val smallR = CornerRadius(1.dp.toPx())
    // Every offset is a fraction of the canvas, so the drawing scales with any size. For example,
    // a width of 100px gives a pad of 4px.
    val pad = size.width * 0.04f

    // Background card
    drawRoundRect(cfg.background, cornerRadius = CornerRadius(r * 1.5f))
    // The border stroke is drawn over the filled background with the same radius.
    drawRoundRect(
        cfg.border,
        cornerRadius = CornerRadius(r * 1.5f),
        style = Stroke(width = 1f)
    )
    // Sidebar
    val sidebarW = size.width * 0.24f
    // At width 100 the sidebar starts at (4, 4) and is 24px wide, running the full height minus
    // two pads.
    drawRoundRect(
        cfg.surface,
        topLeft = Offset(pad, pad),
        size = Size(sidebarW, size.height - pad * 2),
        cornerRadius = radius
    )
    // Sidebar items
    val itemH = size.height * 0.05f
    // Five bars spaced 13% of the height apart; the second bar, i == 1, uses the accent while the
    // others use secondary text.
    repeat(5) { i ->
        drawRoundRect(
            if (i == 1) themeAccent else cfg.textSecondary,
            topLeft = Offset(pad * 2f, pad * 2.5f + i * size.height * 0.13f),
            size = Size(sidebarW - pad * 2f, itemH),
            cornerRadius = smallR
        )
    }
    // Right panel
    val panelX = pad * 2f + sidebarW
    // Title
    drawRoundRect(
        cfg.text,
        topLeft = Offset(panelX, pad * 1.5f),
        size = Size(size.width * 0.28f, itemH * 1.2f),
        cornerRadius = smallR
    )
    // Card grid
    val cardTop = pad * 2.5f + itemH * 1.2f
    // The right panel holds a grid of 3 columns by 2 rows of cards.
    val cols = 3
    val rows = 2
    val gap = pad * 0.8f
    // At width 100, panelX is 32 and gap is 3.2, so cardW = (100 - 32 - 4 - 6.4) / 3 = 19.2px.
    val cardW =
        (size.width - panelX - pad - gap * (cols - 1)) / cols
    // The same division is done vertically, below the title block that cardTop leaves room for.
    val cardH =
        (size.height - cardTop - pad - gap * (rows - 1)) / rows
    repeat(rows) { row ->
        repeat(cols) { col ->
            val topLeft = Offset(
                panelX + col * (cardW + gap),
                cardTop + row * (cardH + gap)
            )
            // Each card is filled with the surface colour and outlined with the border colour at
            // the inner radius.
            drawRoundRect(
                cfg.surface,
                topLeft = topLeft,
                size = Size(cardW, cardH),
                cornerRadius = radius
            )
            drawRoundRect(
                cfg.border,
                topLeft = topLeft,
                size = Size(cardW, cardH),
                cornerRadius = radius,
                style = Stroke(width = 1f)
            )
            // The accent bar sits 70% down the card, inset 15% from each side.
            drawRoundRect(
                themeAccent,
                topLeft = Offset(
                    topLeft.x + cardW * 0.15f,
                    topLeft.y + cardH * 0.7f
                ),
                size = Size(cardW * 0.7f, itemH * 0.9f),
                cornerRadius = smallR
            )
            // The secondary-text bar sits 30% down the card and covers half its width.
            drawRoundRect(
                cfg.textSecondary,
                topLeft = Offset(
                    topLeft.x + cardW * 0.15f,
                    topLeft.y + cardH * 0.3f
                ),
                size = Size(cardW * 0.5f, itemH * 0.7f),
                cornerRadius = smallR
            )
        }
    }
}

/** Sanitise the theme name (no MC formatting codes, no control chars, max 24 chars). */
private fun onThemeNameChanged(
    spec: CustomThemeSpec,
    nameState: MutableState<String>,
    value: String,
    update: (CustomThemeSpec) -> Unit
) {
    // Section signs and control characters are removed before truncating, so the 24-character
    // limit counts only kept characters.
    val cleaned = value
        .filter { it != '§' && !it.isISOControl() }
        .take(24)
    // The field always shows the cleaned text, even when it is blank, but only a non-blank name is
    // sent to update, so clearing the field leaves the stored name as it was.
    nameState.value = cleaned
    if (cleaned.isNotBlank()) update(spec.copy(name = cleaned))
}

@Composable
private fun ContrastWarning(
    theme: UITheme,
    textLow: Boolean,
    spec: CustomThemeSpec,
    secondaryLow: Boolean,
    update: (CustomThemeSpec) -> Unit,
) {
    // The warning is shown by CustomThemeEditor only while at least one text colour falls below
    // its threshold.
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(
            "info",
            theme.textColorSecondary,
            modifier = Modifier.size(14.dp))
        // When both colours are low, the main-text message wins; the button below still adjusts
        // both.
        Text(
            when {
                textLow -> translated("oneconfig.themes.custom.contrast.text", "Text is hard to read on this background")
                else -> translated("oneconfig.themes.custom.contrast.secondary", "Secondary text is hard to read on this background")
            },
            color = theme.textColorSecondary,
            fontSize = LocalTheme.current.typography.label.fontSize)
        // Only the text colours flagged as low contrast are adjusted against the background.
        TextButton(translated("oneconfig.themes.custom.contrast.fix", "Fix"), remember(spec, textLow, secondaryLow) { {
            // The remember keys cover spec and both flags, so the lambda is rebuilt whenever the
            // colours it would adjust change.
            update(spec.copy(
                text = if (textLow) fixContrast(spec.text, spec.background, TEXT_CONTRAST) else spec.text,
                textSecondary = if (secondaryLow) fixContrast(spec.textSecondary, spec.background, SECONDARY_CONTRAST) else spec.textSecondary))
        } }, size = ControlSize.Compact)
    }
}

@Composable
private fun AccentRow(spec: CustomThemeSpec, update: (CustomThemeSpec) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(EditorGap), verticalAlignment = Alignment.CenterVertically) {
        // The field shows the player accent when the spec has none, and is drawn as selected only
        // while the spec carries its own accent. Picking the colour already stored sends nothing.
        ColorField(
            null,
            spec.accent ?: playerAccent,
            spec.accent != null,
            remember(spec) {
                { c ->
                    if (c != spec.accent) update(spec.copy(accent = c))
                }
            }
        )
        // The chip is selected while the accent is null; pressing it clears a custom accent and
        // does nothing when none is set.
        Chip(
            translated("oneconfig.themes.custom.accent.player", "Use my accent"),
            selected = spec.accent == null,
            onClick = remember(spec) { { if (spec.accent != null) update(spec.copy(accent = null)) } },
            size = ControlSize.Compact,
        )
    }
}

private fun cornersChanged(
    spec: CustomThemeSpec,
    update: (CustomThemeSpec) -> Unit,
    it: CustomCorners,
) {
    if (it != spec.corners) update(spec.copy(corners = it))
}

@Composable
private fun cornerChips(spec: CustomThemeSpec, onChange: (CustomThemeSpec) -> Unit) {
    // Selecting the current corner style sends no update.
    SegmentedChips(
        options = CustomCorners.entries,
        selected = spec.corners,
        onSelect = { if (it != spec.corners) onChange(spec.copy(corners = it)) },
        label = ::cornersLabel,
        size = ControlSize.Compact,
    )
}

@Composable
private fun glassRow(spec: CustomThemeSpec, theme: UITheme, onChange: (CustomThemeSpec) -> Unit) {
    Row(
        modifier = Modifier.height(EditorControlHeight),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The slider runs from 0 to 100 in whole steps, showing the spec's integer glass value.
        Slider(
            value = spec.glass.toFloat(),
            onValueChange = {
                // Only push an update when the rounded percentage actually changes
                val value = it.roundToInt()
                if (value != spec.glass) onChange(spec.copy(glass = value))
            },
            modifier = Modifier.width(EditorFieldWidth),
            range = 0f..100f,
            step = 1f,
            size = ControlSize.Regular,
        )
        // The percentage label reads the stored value, so it changes only after the update is
        // applied and the spec is recomposed.
        Text(
            text = "${spec.glass}%",
            color = theme.textColor,
            fontSize = LocalTheme.current.typography.label.fontSize,
        )
    }
}

@Composable
private fun copyButton(
    notice: MutableState<EditorNotice?>,
    spec: CustomThemeSpec,
) {
    // The copy result, success or failure, always replaces the current notice.
    org.melmevik.design.ui.components.TextButton(
        text = translated("oneconfig.themes.custom.copy", "Copy code"),
        leading = { Icon("copy", modifier = Modifier.size(14.dp)) },
        onClick = {
            notice.value = copyCodeNotice(spec)
        },
        size = ControlSize.Compact,
    )
}

@Composable
private fun pasteButton(
    notice: MutableState<EditorNotice?>,
) {
    // Paste replaces the current notice with either an import offer or the couldn't-read message.
    org.melmevik.design.ui.components.TextButton(
        text = translated("oneconfig.themes.custom.paste", "Paste code"),
        leading = { Icon("clipboard", modifier = Modifier.size(14.dp)) },
        onClick = {
            notice.value = pastedThemeNotice()
        },
        size = ControlSize.Compact,
    )
}

/** Applies a newly chosen family to the slot unless it is the one already picked. */
private fun slotFontRowFamilyChanged(pick: CustomFontPick?, update: (CustomThemeSpec) -> Unit, spec: CustomThemeSpec, slot: FontSlot, family: String?) {
    if (family != pick?.family) update(spec.withSlotFamily(slot, family))
}

/** The family's label, or the theme default's label when no family is set. */
private fun slotFontRowFamilyOrDefault(themeDefault: String, family: String?): String = family ?: themeDefault

private fun slotFontRowFamilyUpdate(spec: CustomThemeSpec, slot: FontSlot, family: String) {
    updateLatest(spec.id) { it.withSlotFamily(slot, family) }
}

private fun slotFontRowSizeUpdate(spec: CustomThemeSpec, slot: FontSlot, size: Float) {
    // Applied to the latest spec with this id rather than the captured one.
    updateLatest(spec.id) { it.withSizeAdjust(slot, size) }
}

/**
 * Shows a theme code notice: a plain message, or an import prompt with add and cancel buttons.
 * Adding imports the code and activates the theme, or reports the failure through [onNotice].
 */
@Composable
fun ThemeCodeNotice(notice: EditorNotice, onNotice: (EditorNotice?) -> Unit) {
    // A Message is plain secondary text. An Import shows a prompt with the theme's name and two
    // buttons.
    val theme = LocalTheme.current
    when (notice) {
        is EditorNotice.Message -> Text(
            notice.text,
            color = theme.textColorSecondary,
            fontSize = LocalTheme.current.typography.label.fontSize
        )

        is EditorNotice.Import -> Row(
            horizontalArrangement = Arrangement.spacedBy(EditorGap),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                translated("oneconfig.themes.custom.import_prompt", "Add \"%s\" to your themes?", notice.name),
                color = theme.textColor,
                fontSize = LocalTheme.current.typography.label.fontSize
            )

            TextButton(translated("oneconfig.themes.custom.import", "Add"), {
                // The import works on the raw code kept in the notice. A null result is reported
                // with the full-list message and keeps the notice line showing.
                val spec = CustomThemes.import(notice.code)
                if (spec == null) onNotice(EditorNotice.Message(fullMessage()))
                else {
                    // The notice is cleared before the imported spec is activated.
                    onNotice(null)
                    activateCustom(spec)
                }
            }, style = ControlStyle.Primary, size = ControlSize.Compact)

            // Cancel only clears the notice; nothing is imported.
            TextButton(translated("oneconfig.themes.custom.cancel", "Cancel"), { onNotice(null) }, size = ControlSize.Compact)
        }
    }
}

@Composable
private fun TextFontRow(spec: CustomThemeSpec, families: List<String>, update: (CustomThemeSpec) -> Unit) {
    // The same translated text labels the row and describes the select.
    val label = translated("oneconfig.themes.custom.font", "Font")
    val pick = spec.textPick
    // A picked installed family takes precedence; without one, the spec's built-in font is the
    // current choice.
    val current: TextFontChoice = pick?.let { TextFontChoice.Family(it.family) } ?: TextFontChoice.Builtin(spec.font)
    // Built-in fonts first, then the installed families (keeping the picked one listed).
    val options: List<TextFontChoice> = CustomFont.entries.map(TextFontChoice::Builtin) +
        fontChoices(families, pick?.family).map(TextFontChoice::Family)
    EditorRow(label) {
        // A chosen item is applied to the spec from this composition. onDropped instead goes
        // through updateLatest, so a dropped family is applied to whatever spec is stored at that
        // moment.
        FontSelect(
            selected = current,
            options = options,
            label = ::textFontLabel,
            contentDescription = label,
            onSelect = { choice ->
                update(
                    when (choice) {
                        is TextFontChoice.Builtin -> spec.withBuiltinFont(choice.font)
                        is TextFontChoice.Family -> spec.withTextFamily(choice.name)
                    }
                )
            },
            onDropped = { family -> updateLatest(spec.id) { it.withTextFamily(family) } },
        )
    }
}

/**
 * The number 8 here matches the limit checked in customThemeMenu and cardContent.
 */
fun fullMessage(): String = translated("oneconfig.themes.custom.full", "You can keep up to %d custom themes", 8)

@Composable
private fun ColorField(label: String?, color: Color, selected: Boolean, onChange: (Color) -> Unit) {
    val theme = LocalTheme.current
    // Whether the picker popup is open is local to this field; pressing the field toggles it.
    val expanded = remember { mutableStateOf(false) }

    val shape = theme.buttonShape
    val circle = theme.shapes.circle
    // The hex label ignores alpha, so two colours that differ only in alpha show the same text.
    val hexLabel = opaqueHex(color)
    Box {
        // The accessible label is the field label followed by the hex text, or the hex text alone
        // for the unlabelled accent field. A selected field gets a 2dp accent border instead of
        // 1dp.
        Row(
            modifier = Modifier
                .height(EditorControlHeight)
                .polyGlassSurface(shape)
                .background(theme.componentBackground, shape)
                .border(if (selected) 2.dp else 1.dp, if (selected) accent else theme.borderColor, shape)
                .glassHover(shape, 0.75.dp)
                .control(if (label != null) "$label $hexLabel" else hexLabel, onClick = { expanded.value = !expanded.value }, shape = shape, indication = false)
                .padding(horizontal = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The swatch is drawn fully opaque, whatever alpha the colour carries.
            Box(modifier = Modifier.size(14.dp).background(color.copy(alpha = 1f), circle).border(1.dp, theme.borderColor, circle))
            if (label != null) {
                Text(text = label, color = theme.textColor, fontSize = theme.typography.label.fontSize, maxLines = 1)
            }
            Text(text = hexLabel, color = theme.textColorSecondary, fontSize = theme.typography.label.fontSize, maxLines = 1)
        }

        if (expanded.value) {
            // The picker is created without an alpha channel and starts from the opaque colour.
            val model = rememberColorPickerModel(color.copy(alpha = 1f), hasAlpha = false)
            // The picker works on the opaque color; the field's own alpha is kept.
            val onPicked = remember(color, onChange) { { picked: Color -> onChange(picked.copy(alpha = color.alpha)) } }
            ColorPickerPopup(model, onPicked, onDismiss = { expanded.value = false })
        }
    }
}

/** Builds the localized name for a copy of a theme; every copy after the first is numbered. */
private fun customCopyNameFormat(attempt: Int, baseName: String): String = if (attempt == 1) translated(
    "oneconfig.themes.custom.copy_name",
    "%s copy",
    baseName,
) else translated(
    "oneconfig.themes.custom.copy_name_numbered",
    "%s copy #%d",
    baseName,
    attempt,
)

/**
 * The card shows the spec's drawn preview when one is shown, or the dashed empty preview at the
 * same size.
 */
@Composable
private fun cardPreview(shown: CustomThemeSpec?) = if (shown != null) CustomThemePreview(
    spec = shown,
    modifier = Modifier.size(ThemePreviewWidth, ThemePreviewHeight),
) else EmptyCustomPreview(Modifier.size(ThemePreviewWidth, ThemePreviewHeight))

@Composable
private fun cardContent(
    shown: CustomThemeSpec?,
    specs: List<CustomThemeSpec>,
    pickedId: MutableState<String?>,
    active: CustomThemeSpec?,
    onNotice: (EditorNotice) -> Unit,
    startOpen: MutableState<Boolean>,
) {
    if (shown != null) {
        // The name getter has no keys because it depends only on its argument.
        val nameOf = remember { { spec: CustomThemeSpec -> spec.name } }
        // Picking a spec always records its id. It activates the spec only when a custom theme is
        // already active, so with a built-in theme active the card just changes which spec it
        // shows.
        val pick = remember(pickedId, active) {
            { spec: CustomThemeSpec ->
                pickedId.value = spec.id
                if (active != null) activateCustom(spec)
            }
        }
        ThemeSelect(specs, shown, nameOf, pick)
    }
    // Starting a new custom theme is only offered while fewer than 8 exist.
    if (specs.size < 8) StartFromButton(
        open = startOpen.value,
        onOpenChange = remember { { open: Boolean -> startOpen.value = open } },
    )
    // The paste button appears on the card only while no custom theme is active.
    if (active == null) {
        IconButton(
            icon = "clipboard",
            contentDescription = translated("oneconfig.themes.tooltip.custom_paste", "Add a theme from a code"),
            onClick = remember(onNotice) { { onNotice(pastedThemeNotice()) } },
            style = IconButtonStyle.Framed,
            size = ControlSize.Compact,
            tooltipPlacement = TooltipPlacement.AboveCenter,
        )
    }
}

/** "Start from" preview of a built-in theme, shown through its preview asset. */
@Composable
private fun StartFromThemePreview(source: UITheme) = StartFromPreview(source.previewAsset)

/** "Start from" preview of an existing custom theme. */
@Composable
private fun StartFromCustomPreview(spec: CustomThemeSpec) = CustomThemePreview(
    spec,
    Modifier.size(StartFromPreviewWidth, StartFromPreviewHeight),
)

/** Dashed rounded border drawn around the empty custom theme preview. */
private fun DrawScope.drawEmptyPreviewBorder(theme: UITheme) {
    // An 8dp radius with 6dp dashes and 4dp gaps, stroked 1.5dp wide in the theme's border colour.
    val radius = 8.dp.toPx()
    drawRoundRect(
        color = theme.borderColor,
        cornerRadius = CornerRadius(radius),
        style = Stroke(
            width = 1.5.dp.toPx(),
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(6.dp.toPx(), 4.dp.toPx())),
        ),
    )
}

@Composable
private fun NameField(spec: CustomThemeSpec, update: (CustomThemeSpec) -> Unit) {
    // Keyed on the theme id so the text resets when a different theme is opened.
    val textState = remember(spec.id) { mutableStateOf(spec.name) }
    // The text is kept locally, so blank or partly typed names stay visible while the stored name
    // keeps its last non-blank value.
    val text by textState
    // The field shows the local text, and each keystroke also sends a copy of spec with the cleaned
    // name when it is not blank. Its other fields come from spec as last composed.
    TextField(
        value = text,
        onValueChange = { value: String ->
            onThemeNameChanged(spec, textState, value, update)
        },
        modifier = Modifier.width(EditorFieldWidth),
        placeholder = translated("oneconfig.themes.custom.name.placeholder", "Theme name"),
    )
}

@Composable
private fun BaseAndMode(spec: CustomThemeSpec, update: (CustomThemeSpec) -> Unit) {
    FlexibleLayout(verticalSpacing = EditorGap, horizontalSpacing = EditorGap) {
        // Choosing the base already set sends nothing; only the base changes, and the colours stay
        // as they are.
        SegmentedChips(
            options = CustomBase.entries,
            selected = spec.base,
            onSelect = remember(spec) {
                { base: CustomBase -> if (base != spec.base) update(spec.copy(base = base)) }
            },
            label = ::baseLabel,
            size = ControlSize.Compact,
        )
        // Moon means dark (false) and sun means light (true). The selection is always sent, and
        // updateLatest drops it when the stored value is already equal.
        IconSegments(
            segments = listOf(
                IconSegment(false, "moon", lightHint(false)),
                IconSegment(true, "sun", lightHint(true)),
            ),
            selected = spec.light,
            onSelect = remember(spec) { { light: Boolean -> update(spec.copy(light = light)) } },
        )
    }
}

@Composable
private fun ColourSection(spec: CustomThemeSpec, update: (CustomThemeSpec) -> Unit) {
    FlexibleLayout(verticalSpacing = EditorGap, horizontalSpacing = EditorGap) {
        // Each colour field replaces one colour in a copy of the spec from this composition. All
        // five are unselected, so they keep the 1dp theme border.
        ColorField(
            label = translated("oneconfig.themes.custom.colour.background", "Background"),
            color = spec.background,
            selected = false,
            onChange = remember(spec) { { color: Color -> update(spec.copy(background = color)) } },
        )
        ColorField(
            label = translated("oneconfig.themes.custom.colour.surface", "Surface"),
            color = spec.surface,
            selected = false,
            onChange = remember(spec) { { color: Color -> update(spec.copy(surface = color)) } },
        )
        ColorField(
            label = translated("oneconfig.themes.custom.colour.text", "Text"),
            color = spec.text,
            selected = false,
            onChange = remember(spec) { { color: Color -> update(spec.copy(text = color)) } },
        )
        ColorField(
            label = translated("oneconfig.themes.custom.colour.text_secondary", "Secondary text"),
            color = spec.textSecondary,
            selected = false,
            onChange = remember(spec) { { color: Color -> update(spec.copy(textSecondary = color)) } },
        )
        ColorField(
            label = translated("oneconfig.themes.custom.colour.border", "Border"),
            color = spec.border,
            selected = false,
            onChange = remember(spec) { { color: Color -> update(spec.copy(border = color)) } },
        )
    }
}

/** A section title inside the editor. */
@Composable
private fun Subheading(title: String) {
    // Section titles use a fixed 14sp medium weight rather than a typography style from the theme.
    Text(title, color = LocalTheme.current.textColor, fontSize = 14.sp, fontWeight = FontWeight.Medium)
}

/** A help line under a section title. */
@Composable
private fun Info(text: String) {
    // Help lines use the secondary text colour at label size.
    Text(text, color = LocalTheme.current.textColorSecondary, fontSize = LocalTheme.current.typography.label.fontSize)
}

@Suppress("FunctionNaming")
@Composable
fun CustomThemeEditor(spec: CustomThemeSpec, noticeState: MutableState<EditorNotice?>) {
    var notice by noticeState
    // Every editor control sends a complete spec. updateLatest stores it only while a spec with
    // this id still exists and differs from it, ignoring the stored value otherwise.
    val update: (CustomThemeSpec) -> Unit = { changed -> updateLatest(spec.id) { changed } }

    val theme = LocalTheme.current
    run {
        // The sections appear in order: name and base, colours with preview, accent, contrast,
        // corners and glass, then text, then sharing.
        Column(Modifier.padding(horizontal = PageGutter), verticalArrangement = Arrangement.spacedBy(EditorGap)) {
            NameField(spec, update)
            BaseAndMode(spec, update)

            Subheading(title = translated("oneconfig.themes.custom.colours_heading", "Colours"))
            Info(text = translated("oneconfig.themes.custom.colours_hint", "Click a colour to change it."))
            CustomThemePreview(spec, Modifier.size(ThemePreviewWidth, ThemePreviewHeight))
            ColourSection(spec, update)
            AccentRow(spec, update)
            // Both ratios are measured against the spec's background and recomputed on every
            // composition, so the warning disappears as soon as a change raises them past 4.5 and
            // 3.
            val textLow = spec.text.contrastRatio(spec.background) < TEXT_CONTRAST
            val secondaryLow = spec.textSecondary.contrastRatio(spec.background) < SECONDARY_CONTRAST
            if (textLow || secondaryLow) ContrastWarning(theme, textLow, spec, secondaryLow, update)
            // Corners and glass sit directly under the colours, without their own heading.
            cornerChips(spec, update)
            glassRow(spec, theme, update)

            Subheading(title = translated("oneconfig.themes.custom.font_heading", "Text"))
            // The families come from UiFonts at composition time.
            TextFontRow(spec, UiFonts.families, update)
            customThemeFontFolderActions()

            Subheading(title = translated("oneconfig.themes.custom.code_heading", "Sharing"))
            Info(text = translated("oneconfig.themes.custom.code_help", "A theme code holds this whole theme; paste one to add a theme."))
            FlexibleLayout(horizontalSpacing = EditorGap, verticalSpacing = EditorGap) {
                // Copy is the share button: a code on the clipboard. Paste adds from one.
                copyButton(noticeState, spec)
                pasteButton(noticeState)
                // A successful duplicate returns null, so the notice line changes only when
                // duplication fails.
                TextButton(
                    text = translated("oneconfig.themes.custom.duplicate", "Duplicate"),
                    leading = { Icon("copy-plus", modifier = Modifier.size(14.dp)) },
                    size = ControlSize.Compact,
                    onClick = { duplicateCustom(spec)?.let { notice = it } },
                )
                TooltipBox(
                    text = translated("oneconfig.themes.tooltip.custom_reset", "Put the colours back to the base theme's"),
                    placement = TooltipPlacement.AboveCenter,
                ) {
                    // The reset builds a spec from the base alone, keeping only the id, name, base
                    // and light mode. Every colour, the accent, corners and glass come from
                    // fromBase.
                    TextButton(
                        text = translated("oneconfig.themes.custom.reset", "Reset to base"),
                        leading = { Icon("refresh", modifier = Modifier.size(14.dp)) },
                        size = ControlSize.Compact,
                        onClick = { update(CustomThemeSpec.fromBase(spec.id, spec.name, spec.base, spec.light)) },
                    )
                }
                // Deleting takes two presses: the first arms the button, the second confirms.
                key(spec.id) {
                    // The key is the spec id, so the button's armed state is discarded when the
                    // editor switches to another theme.
                    ArmedConfirmButton(
                        text = translated("oneconfig.themes.custom.delete", "Delete"),
                        onConfirm = { deleteCustom(spec) },
                        armedText = translated("oneconfig.themes.custom.delete_confirm", "Click again to delete"),
                        size = ControlSize.Compact,
                    )
                }
            }
            // The delegated state is read once into a local so it can be smart-cast to non-null
            // for ThemeCodeNotice, which can clear or replace it.
            val current = notice
            if (current != null) ThemeCodeNotice(current) { notice = it }
        }
    }
}
