package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.min
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.PopupProperties
import java.awt.im.InputContext
import java.util.Locale
import org.melmevik.design.ui.components.SearchField
import org.melmevik.oneconfig.api.ui.v1.components.ArrowDirection
import org.melmevik.oneconfig.api.ui.v1.components.Chip
import org.melmevik.oneconfig.api.ui.v1.components.EscapeCloses
import org.melmevik.oneconfig.api.ui.v1.components.Icon
import org.melmevik.oneconfig.api.ui.v1.components.IconButton
import org.melmevik.oneconfig.api.ui.v1.components.KeyCap
import org.melmevik.oneconfig.api.ui.v1.components.Placement
import org.melmevik.oneconfig.api.ui.v1.components.ScrollContainer
import org.melmevik.oneconfig.api.ui.v1.components.SectionHeader
import org.melmevik.oneconfig.api.ui.v1.components.SectionHeaderDefaults
import org.melmevik.oneconfig.api.ui.v1.components.Select
import org.melmevik.oneconfig.api.ui.v1.components.SurfaceKind
import org.melmevik.oneconfig.api.ui.v1.components.Text
import org.melmevik.oneconfig.api.ui.v1.components.TooltipBox
import org.melmevik.oneconfig.api.ui.v1.components.oneConfigClickable
import org.melmevik.oneconfig.api.ui.v1.components.rememberAnchoredPosition
import org.melmevik.oneconfig.api.ui.v1.components.themedSurface
import org.melmevik.oneconfig.api.ui.v1.keybind.OneConfigKeybind
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigUITheme
import org.melmevik.oneconfig.api.ui.v1.theme.ThemeStyle
import org.melmevik.oneconfig.internal.ui.components.ShellPopup
import org.melmevik.oneconfig.internal.ui.components.settings.KeybindConflicts
import org.melmevik.oneconfig.internal.ui.components.settings.writeKeybind
import org.melmevik.oneconfig.internal.ui.components.shellTransition
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.keybind.KeybindGroup

private val MAX_UNIT = 42.dp
private val MIN_UNIT = 26.dp
private val KEY_GAP = 4.dp
private val CASE_PADDING = 14.dp
private val LEGEND_PAD = 4.dp
private const val MAX_WORD_SP = 12f
private const val MIN_WORD_SP = 7f
private const val BLOCK_GAP = 0.6f
private const val KEYBOARD_HEIGHT = 6.25f
private const val MOUSE_WIDTH = 3.4f
private const val TOOLTIP_ROWS = 5

// Key names of the character rows, in reference QWERTY order; the layout strings supply their labels.
private val NUMBER_ROW = listOf("grave.accent", "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "minus", "equal")
private val TOP_ROW = listOf("q", "w", "e", "r", "t", "y", "u", "i", "o", "p", "left.bracket", "right.bracket")
private val HOME_ROW = listOf("a", "s", "d", "f", "g", "h", "j", "k", "l", "semicolon", "apostrophe")
private val BOTTOM_ROW = listOf("z", "x", "c", "v", "b", "n", "m", "comma", "period", "slash")

// Guesses the layout from the glyphs printed on a few probe keys, falling back to the input locale.
internal fun detectLayout(): KeyboardLayout {
    // Probe order matters: each test reads a different key position, so the first glyph that
    // matches decides the layout and later probes never run.
    if (detectLayoutPrinted("q") == "A") return KeyboardLayout.Azerty
    if (detectLayoutPrinted("y") == "Z") return KeyboardLayout.Qwertz
    if (detectLayoutPrinted("e") == ".") return KeyboardLayout.Dvorak
    if (detectLayoutPrinted("s") == "R") return KeyboardLayout.Colemak

    // No probe matched; derive the layout from the input locale.
    val locale = inputLocale()
    return when {
        // French outside Canada maps to AZERTY; fr-CA falls through to the later branches. French
        // Swiss locales also match here before the Swiss QWERTZ rule.
        locale.language == "fr" && locale.country != "CA" -> KeyboardLayout.Azerty
        locale.language == "de" || locale.country in setOf("DE", "AT", "CH") -> KeyboardLayout.Qwertz
        locale.country in setOf("GB", "IE") -> KeyboardLayout.UkQwerty
        else -> KeyboardLayout.UsQwerty
    }
}

// On macOS the JVM default locale is used; elsewhere the active input context locale, if any.
private fun inputLocale(): Locale {
    // A missing os.name is treated as non-mac.
    val mac = (System.getProperty("os.name") ?: "").lowercase().contains("mac")
    if (mac) return Locale.getDefault()
    // Any failure or a null context or locale falls back to the JVM default, so this never returns
    // null.
    return runCatching { InputContext.getInstance()?.locale }.getOrNull() ?: Locale.getDefault()
}

/** Printed name of the key at [position], upper-cased, or null if it has no code or no name. */
private fun detectLayoutPrinted(position: String): String? =
    KeymapCodec.key(position)
        ?.let { runCatching { OneConfigKeybind.keyName(it) }.getOrNull() }
        ?.trim()
        ?.uppercase(Locale.ROOT)

/**
 * Keys are collected in call order, which is the order they appear in the block.
 */
private fun block(width: Float, build: MutableList<KeySpec>.() -> Unit): KeyBlock {
    val keys = ArrayList<KeySpec>()
    keys.build()
    return KeyBlock(width, keys)
}

/**
 * Places the keys of one row at height [y], left to right: each key starts where the last one (or
 * gap) ended.
 */
private class RowBuilder(private val y: Float, private val keys: MutableList<KeySpec>) {
    private var x = 0f

    fun key(name: String, label: String, width: Float = 1f, height: Float = 1f) {
        keys.add(KeySpec(name, label, x, y, width, height))
        x += width
    }

    fun gap(width: Float) {
        x += width
    }

    /** One key per name, labelled with the character of [labels] at the same place (blank past its end). */
    fun printed(names: List<String>, labels: String) {
        names.forEachIndexed { i, name -> key(name, labels.getOrNull(i)?.toString() ?: "") }
    }
}

// Main alphanumeric block; the glyphs on the character keys follow the selected layout.
private fun mainBlock(layout: KeyboardLayout): KeyBlock = block(15f) { mainBlockKeys(layout, this) }

// Navigation cluster: the edit keys above the arrow keys.
private val NAV_BLOCK = block(3f) { navBlockKeys(this) }

// Numeric keypad; plus and enter span two rows, zero is double width.
private val NUMPAD_BLOCK = block(4f) { numpadBlockKeys(this) }

private fun mainBlockKeys(layout: KeyboardLayout, keys: MutableList<KeySpec>) {
    // The function row sits at y 0 and the next row at 1.25, leaving a quarter-unit gap. With
    // unmarked keys counted as 1 wide, every main-block row here sums to 15 units.
    RowBuilder(0f, keys).apply {
        key("escape", "Esc")
        gap(1f)
        for (i in 1..4) key("f$i", "F$i")
        gap(0.5f)
        for (i in 5..8) key("f$i", "F$i")
        gap(0.5f)
        for (i in 9..12) key("f$i", "F$i")
    }
    RowBuilder(1.25f, keys).apply {
        printed(NUMBER_ROW, layout.numberRow)
        key("backspace", "Backspace", 2f)
    }
    if (layout.iso) {
        // ISO: tall enter spanning two rows, backslash on the home row, extra key left of Z
        RowBuilder(2.25f, keys).apply {
            key("tab", "Tab", 1.5f)
            printed(TOP_ROW, layout.topRow)
            gap(0.25f)
            // Height 2 carries Enter down through the home row, so the ISO home row adds no Enter
            // of its own. It starts at 1.5 + 12 + 0.25 = 13.75 and ends at 15, which is where the
            // home row ends.
            key("enter", "Enter", 1.25f, 2f)
        }
        RowBuilder(3.25f, keys).apply {
            key("caps.lock", "Caps Lock", 1.75f)
            // backslash is appended last, so it takes the label after the eleven home-row keys.
            printed(HOME_ROW + "backslash", layout.homeRow)
        }
        RowBuilder(4.25f, keys).apply {
            key("left.shift", "Shift", 1.25f)
            // world.2 comes first, so it takes the first character of the bottom-row labels. The Z
            // row's labels therefore start one character later than in the ANSI branch.
            printed(listOf("world.2") + BOTTOM_ROW, layout.bottomRow)
            key("right.shift", "Shift", 2.75f)
        }
    } else {
        RowBuilder(2.25f, keys).apply {
            key("tab", "Tab", 1.5f)
            printed(TOP_ROW, layout.topRow)
            // the backslash label is the character after the printed top-row keys
            key("backslash", layout.topRow.getOrNull(12)?.toString() ?: "\\", 1.5f)
        }
        RowBuilder(3.25f, keys).apply {
            key("caps.lock", "Caps Lock", 1.75f)
            printed(HOME_ROW, layout.homeRow)
            key("enter", "Enter", 2.25f)
        }
        RowBuilder(4.25f, keys).apply {
            key("left.shift", "Shift", 2.25f)
            printed(BOTTOM_ROW, layout.bottomRow)
            key("right.shift", "Shift", 2.75f)
        }
    }
    RowBuilder(5.25f, keys).apply {
        key("left.control", "Ctrl", 1.25f)
        key("left.win", "Win", 1.25f)
        key("left.alt", "Alt", 1.25f)
        key("space", "", 6.25f)
        key("right.alt", "Alt", 1.25f)
        key("right.win", "Win", 1.25f)
        key("menu", "Menu", 1.25f)
        key("right.control", "Ctrl", 1.25f)
    }
}

private fun navBlockKeys(keys: MutableList<KeySpec>) {
    RowBuilder(0f, keys).apply {
        key("print.screen", "PrtSc")
        key("scroll.lock", "ScrLk")
        key("pause", "Pause")
    }
    RowBuilder(1.25f, keys).apply {
        key("insert", "Ins")
        key("home", "Home")
        key("page.up", "PgUp")
    }
    RowBuilder(2.25f, keys).apply {
        key("delete", "Del")
        key("end", "End")
        key("page.down", "PgDn")
    }
    // The arrows start at 4.25, leaving the 3.25 row of this block empty. Up sits at x 1, directly
    // above Down.
    keys.add(KeySpec("up", "Up", 1f, 4.25f, arrow = ArrowDirection.Up))
    keys.add(KeySpec("left", "Left", 0f, 5.25f, arrow = ArrowDirection.Left))
    keys.add(KeySpec("down", "Down", 1f, 5.25f, arrow = ArrowDirection.Down))
    keys.add(KeySpec("right", "Right", 2f, 5.25f, arrow = ArrowDirection.Right))
}

private fun numpadBlockKeys(keys: MutableList<KeySpec>) {
    RowBuilder(1.25f, keys).apply {
        key("num.lock", "Num")
        key("keypad.divide", "/")
        key("keypad.multiply", "*")
        key("keypad.subtract", "-")
    }
    RowBuilder(2.25f, keys).apply {
        key("keypad.7", "7")
        key("keypad.8", "8")
        key("keypad.9", "9")
    }
    RowBuilder(3.25f, keys).apply {
        key("keypad.4", "4")
        key("keypad.5", "5")
        key("keypad.6", "6")
    }
    RowBuilder(4.25f, keys).apply {
        key("keypad.1", "1")
        key("keypad.2", "2")
        key("keypad.3", "3")
    }
    // The rows at 2.25 to 4.25 hold only three keys, so column 3 is free for the two double-height
    // keys.
    keys.add(KeySpec("keypad.add", "+", 3f, 2.25f, h = 2f))
    keys.add(KeySpec("keypad.enter", "Enter", 3f, 4.25f, h = 2f))
    // 0 is two units wide, so the decimal key starts at x 2.
    keys.add(KeySpec("keypad.0", "0", 0f, 5.25f, 2f))
    keys.add(KeySpec("keypad.decimal", ".", 2f, 5.25f))
}

/**
 * The font size shared by every multi-character key word: it starts at [sp] and shrinks (down to
 * MIN_WORD_SP) whenever a word does not fit its key, so all words end up the same size.
 */
internal class WordFit(initial: Float) {
    var sp by mutableFloatStateOf(initial)
        private set

    fun onTextLayout(result: TextLayoutResult) {
        if (result.didOverflowWidth && sp > MIN_WORD_SP) sp = (sp - 0.5f).coerceAtLeast(MIN_WORD_SP)
    }

    /** Starts fitting again from the largest size (the keys changed size). */
    fun reset() {
        sp = MAX_WORD_SP
    }
}

private val LocalWordFit: ProvidableCompositionLocal<WordFit> = staticCompositionLocalOf { WordFit(11f) }

/**
 * The default is an empty list, so without a provider the popover lists no candidates.
 */
private val LocalKeymapGroups: ProvidableCompositionLocal<List<KeybindGroup>> =
    staticCompositionLocalOf { emptyList() }

// Block combinations from widest to narrowest.
private fun blockSets(layout: KeyboardLayout): List<List<KeyBlock>> {
    val main = mainBlock(layout)
    // Only the main block is rebuilt per layout; the nav and numpad blocks are shared instances.
    return listOf(listOf(main, NAV_BLOCK, NUMPAD_BLOCK), listOf(main, NAV_BLOCK), listOf(main))
}

private fun allKeys(layout: KeyboardLayout): List<KeySpec> =
    mainBlock(layout).keys + NAV_BLOCK.keys + NUMPAD_BLOCK.keys

private fun List<KeyBlock>.totalWidth(): Float =
    sumOf { it.width.toDouble() }.toFloat() + BLOCK_GAP * (size - 1)

// Size of one key unit so that the blocks plus their spacing (the gap to the mouse card and the
// mouse card) fill the available width.
private fun keybindKeymapWidth(available: Dp, blocks: List<KeyBlock>): Dp =
    available / (blocks.totalWidth() + MOUSE_WIDTH + 1.2f)

internal fun buildIndex(groups: List<KeybindGroup>): KeymapIndex {
    val keys = HashMap<Int, MutableList<KeyBinding>>()
    val mouse = HashMap<Int, MutableList<KeyBinding>>()
    for (group in groups) for (entry in group.entries) {
        // Entries whose property value is not a OneConfigKeybind are skipped.
        val keyBind = entry.prop.get() as? OneConfigKeybind ?: continue
        val binding = KeyBinding(group, entry, keyBind)
        // A binding with several codes is indexed under each one. Key codes must be positive,
        // while mouse button 0 is kept, so the two use different lower bounds. Null code lists add
        // nothing.
        keyBind.keyCodes?.forEach { if (it > 0) keys.getOrPut(it) { ArrayList() }.add(binding) }
        keyBind.mouseBtns?.forEach { if (it >= 0) mouse.getOrPut(it) { ArrayList() }.add(binding) }
    }
    return KeymapIndex(keys, mouse)
}

// Keys without a code are unavailable; a conflicting binding outranks a plain one.
internal fun KeyTarget.state(conflicting: Set<Any>): KeyState = when {
    // Checked first, so a key with no code reads as unavailable even if bindings point at it.
    code == null -> KeyState.Unavailable
    // Conflict is tested before Bound so a conflicting binding wins over any plain ones.
    bindings.any { it.entry.prop in conflicting } -> KeyState.Conflict
    bindings.isNotEmpty() -> KeyState.Bound
    else -> KeyState.Unbound
}

internal fun keymapTarget(index: KeymapIndex, spec: KeySpec): KeyTarget {
    val code = KeymapCodec.key(spec.name)
    // A name with no code yields a target with a null code and no bindings, not a failure.
    return KeyTarget(spec.id, spec.label, code, false, code?.let { index.keys[it] } ?: emptyList())
}

internal fun keymapMouseTarget(index: KeymapIndex, name: String, label: String): KeyTarget {
    val code = KeymapCodec.mouse(name)
    // Mouse codes are looked up in index.mouse rather than index.keys, so the same number can name
    // a key and a button without their bindings mixing.
    return KeyTarget("mouse:$name", label, code, true, code?.let { index.mouse[it] } ?: emptyList())
}

@Composable
private fun stateColor(state: KeyState): Color? = when (state) {
    KeyState.Bound -> OneConfigTheme.accent
    KeyState.Conflict -> OneConfigTheme.current.error
    else -> null
}

@Composable
private fun ledShape(): Shape = OneConfigTheme.current.shapes.circle

/**
 * The keybinds screen's picture of the keyboard.
 *
 * The bindings are indexed once and only rebuilt when the groups or the conflict revision change, so
 * drawing the keyboard stays cheap no matter how many keybinds there are.
 */
@Composable
fun KeybindKeymap(groups: List<KeybindGroup>, allGroups: List<KeybindGroup>, modifier: Modifier = Modifier) {
    // Reading the revision here makes this composable recompose whenever conflicts change, and the
    // value keys the index below.
    val conflictRevision = KeybindConflicts.revision.intValue

    // Rebuilt only when the groups or the conflict revision change; other recompositions reuse the
    // same index.
    val index = remember(groups, conflictRevision) { buildIndex(groups) }
    val conflicting = KeybindConflicts.conflictingProps()

    // A layout the user picked wins; otherwise the detected one is used.
    val layout = KeymapStore.layout ?: KeymapStore.detected
    // Buttons 4 and 5 are looked up by number rather than by name, and this list order is the
    // order they are shown.
    val mouseTargets = listOf(
        keymapMouseTarget(index, "left", translated("oneconfig.keymap.mouse.left", "Left click")),
        keymapMouseTarget(index, "right", translated("oneconfig.keymap.mouse.right", "Right click")),
        keymapMouseTarget(index, "middle", translated("oneconfig.keymap.mouse.middle", "Middle click")),
        keymapMouseTarget(index, "4", translated("oneconfig.keymap.mouse.back", "Back button")),
        keymapMouseTarget(index, "5", translated("oneconfig.keymap.mouse.forward", "Forward button")),
    )
    // Remembered without keys, so the same WordFit survives recompositions and is shared by every
    // keymap word.
    val wordFit = remember { WordFit(MAX_WORD_SP) }
    // Descendants get allGroups rather than groups, so they can see every group even when the
    // index covers only groups.
    CompositionLocalProvider(LocalKeymapGroups provides allGroups, LocalWordFit provides wordFit) {
        keybindKeymapContent(modifier, layout, wordFit, conflicting, index, mouseTargets)
    }
}

// The header with the layout picker, the keyboard and mouse cards sized to the width, and the legend.
@Composable
private fun keybindKeymapContent(
    modifier: Modifier,
    layout: KeyboardLayout,
    wordFit: WordFit,
    conflicting: Set<Any>,
    index: KeymapIndex,
    mouseTargets: List<KeyTarget>,
) {
    Column(modifier.fillMaxWidth().padding(top = 8.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        KeymapHeader()
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            keybindKeymapContent(layout, wordFit, conflicting, index, mouseTargets)
        }
        KeymapFooter()
    }
}

@Composable
private fun KeymapHeader() {
    val auto = translated("oneconfig.keymap.layout.auto", "Auto-detect (%s)", KeymapStore.detected.title)
    SectionHeader(
        text = translated("oneconfig.keymap.title", "Keyboard and mouse"),
        icon = "keyboard",
        contentPadding = PaddingValues(),
        textStyle = SectionHeaderDefaults.labelStyle,
        color = OneConfigTheme.current.textColorSecondary,
        rule = false,
        iconSize = 18.dp,
    ) {
        keymapHeaderContent(auto, this)
    }
}

// The layout picker at the header's end: auto-detection (no layout stored) or one of the layouts.
@Composable
private fun keymapHeaderContent(auto: String, scope: RowScope) {
    with(scope) {
        Spacer(Modifier.weight(1f))
        Select(
            selected = KeymapStore.layout,
            options = listOf<KeyboardLayout?>(null) + KeyboardLayout.entries,
            onSelect = { KeymapStore.layout = it },
            label = { it?.title ?: auto },
        )
    }
}

@Composable
private fun KeymapFooter() {
    val theme = OneConfigTheme.current
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
        LegendItem(OneConfigTheme.accent, translated("oneconfig.keymap.legend.bound", "In use"))
        LegendItem(theme.error, translated("oneconfig.keymap.legend.conflict", "Clashing"))
        // The free colour sits 20% of the way from the component background towards the text
        // colour.
        LegendItem(lerp(theme.componentBackground, theme.textColor, 0.2f), translated("oneconfig.keymap.legend.free", "Free"))
        // The spacer takes the leftover width, pushing the hint to the right edge.
        Spacer(Modifier.weight(1f))
        Text(
            translated("oneconfig.keymap.hint", "Hover a key to see what it does. Click it to change it."),
            color = theme.textColorSecondary,
            style = theme.typography.caption,
            maxLines = 1,
        )
    }
}

@Composable
private fun LegendItem(color: Color, label: String) = OneConfigTheme.current.let { theme ->
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(7.dp).background(color, ledShape()))
        Text(label, color = theme.textColorSecondary, style = theme.typography.caption, maxLines = 1)
    }
}

// Sizes the key blocks to the available width, picking the first block set whose unit
// is not below MIN_UNIT (or the last set), then places the keys and the mouse body.
@Composable
internal fun BoxWithConstraintsScope.keybindKeymapContent(
    layout: KeyboardLayout,
    wordFit: WordFit,
    conflicting: Set<Any>,
    index: KeymapIndex,
    mouseTargets: List<KeyTarget>,
) {
    // Each of the two cards is padded on both sides, so four CASE_PADDING widths are not available
    // to keys.
    val available = maxWidth - CASE_PADDING * 4
    val sets = blockSets(layout)
    val unitFor: (List<KeyBlock>) -> Dp = remember(available) {
        { blocks -> keybindKeymapWidth(available, blocks) }
    }
    // If no block set reaches MIN_UNIT, the last set is used, so the unit can end up below
    // MIN_UNIT.
    val set = sets.firstOrNull { unitFor(it) >= MIN_UNIT } ?: sets.last()
    // Caps the key size so wide windows do not enlarge keys past MAX_UNIT.
    val unit = min(MAX_UNIT, unitFor(set))

    // Restarts only when the unit changes, not on every recomposition.
    LaunchedEffect(unit) {
        keybindKeymapLaunch(wordFit)
    }

    Row(
        horizontalArrangement = Arrangement.spacedBy(unit * BLOCK_GAP),
        verticalAlignment = Alignment.Top,
    ) {
        Box(
            modifier = Modifier
                .themedSurface(SurfaceKind.Card)
                .padding(CASE_PADDING)
                .size(width = unit * set.totalWidth(), height = unit * KEYBOARD_HEIGHT - KEY_GAP),
        ) {
            var left = 0f
            set.forEach { block ->
                block.keys.forEach { spec ->
                    val target = keymapTarget(index, spec)
                    PlacedKey(spec, target, target.state(conflicting), unit, left)
                }
                // Offsets are in key units; the 0.6 gap between blocks matches the unit * 0.6f
                // spacing between the cards.
                left += block.width + BLOCK_GAP
            }
        }

        Box(
            modifier = Modifier
                .themedSurface(SurfaceKind.Card)
                .padding(CASE_PADDING)
                .size(width = unit * MOUSE_WIDTH, height = unit * KEYBOARD_HEIGHT - KEY_GAP),
            contentAlignment = Alignment.Center,
        ) {
            MouseBody(mouseTargets, conflicting, unit)
        }
    }
}

// The key size changed: the shared word size is fitted again from the largest size.
private fun keybindKeymapLaunch(wordFit: WordFit) {
    wordFit.reset()
}

// Blends the base color towards the theme text color while hovered; with no base color the text color is used.
@Composable
private fun hoverTint(base: Color?, hovered: Boolean): Color? {
    if (!hovered) return base
    val text = OneConfigTheme.current.textColor
    return base?.let { lerp(it, text, 0.3f) } ?: text
}

@Composable
private fun PlacedKey(spec: KeySpec, target: KeyTarget, state: KeyState, unit: Dp, originX: Float) {
    val selected = KeymapStore.selected == target.id
    val src = remember { MutableInteractionSource() }
    val hovered by src.collectIsHoveredAsState()
    // Unavailable keys keep their plain state color even when hovered or selected.
    val tint = hoverTint(stateColor(state), (hovered || selected) && state != KeyState.Unavailable)
    // Size is key units times unit minus the gap; with unit 40.dp and spec.w 1.5 the key is 56.dp
    // wide, since KEY_GAP is 4.dp.
    val width = unit * spec.w - KEY_GAP
    val height = unit * spec.h - KEY_GAP

    // Position is in key units shifted by originX, so spec.x 2 with originX 0.5 lands at 2.5
    // units.
    Box(
        Modifier.offset(x = unit * (originX + spec.x), y = unit * spec.y),
    ) {
        // Box draws later children on top, so the ring sits beneath the key and the popover above
        // it.
        if (selected) SelectionRing(width, height)
        KeyTooltip(target, state, !selected) { placedKeyTooltipContent(state, target, selected, src, spec, width, tint, height) }

        if (selected) BindPopover(target, state)
    }
}

// The key itself: its face and rim tinted by its state, its legend, and the click that selects it.
@Composable
private fun placedKeyTooltipContent(
    state: KeyState,
    target: KeyTarget,
    selected: Boolean,
    src: MutableInteractionSource,
    spec: KeySpec,
    width: Dp,
    tint: Color?,
    height: Dp,
) {
    val theme = OneConfigTheme.current
    val shape = theme.shapes.small
    // As on the mouse buttons: faces sit 6% and rims 20% toward the text colour, and a tint moves
    // the face 16% and the rim 55% toward it.
    val baseFace = lerp(theme.componentBackground, theme.textColor, 0.06f).copy(alpha = 1f)
    val baseRim = lerp(theme.componentBackground, theme.textColor, 0.2f).copy(alpha = 1f)
    val face = tint?.let { lerp(baseFace, it, 0.16f) } ?: baseFace
    val rim = tint?.let { lerp(baseRim, it, 0.55f) } ?: baseRim
    Box(
        modifier = Modifier
            .size(width, height)
            .clip(shape)
            .background(face, shape)
            .border(if (selected) 2.dp else 1.dp, rim, shape)
            .alpha(if (state == KeyState.Unavailable) 0.5f else 1f)
            .hoverable(src)
            .clickable(interactionSource = src, indication = null) {
                // Clicking the selected key clears the selection. Clicking any other key moves the
                // single selection to it.
                KeymapStore.selected = if (selected) null else target.id
            },
    ) {
        KeyLegend(spec, spec.label, state)
    }
}

// Accent outline drawn 3dp outside a key of the given size.
@Composable
private fun SelectionRing(width: Dp, height: Dp) {
    val theme = OneConfigTheme.current
    // A 40x40dp key gets a 46x46dp ring, starting 3dp up and left of the key.
    val shape = theme.shapes.medium
    Box(
        Modifier
            .offset((-3).dp, (-3).dp)
            .size(width + 6.dp, height + 6.dp)
            .border(1.5.dp, OneConfigTheme.accent, shape)
    )
}

// Multi-character labels use the shared font size from LocalWordFit.
@Composable
private fun KeyLegend(spec: KeySpec, label: String, state: KeyState) {
    val theme = OneConfigTheme.current
    // Only labels longer than one character follow the shared fitted size and report their layout;
    // single characters keep the caption size.
    val word = label.length > 1
    val base = theme.typography.captionMedium
    val fit = LocalWordFit.current
    Box(Modifier.fillMaxSize().padding(horizontal = LEGEND_PAD), contentAlignment = Alignment.Center) {
        // The layout callback is remembered per fit so its identity stays the same between
        // recompositions until fit changes.
        Text(
            label,
            color = if (state == KeyState.Unbound) theme.textColor.copy(alpha = 0.7f) else theme.textColor,
            style = if (word) base.copy(fontSize = fit.sp.sp) else base,
            maxLines = 1,
            softWrap = false,
            onTextLayout = if (word) remember(fit) { { result: TextLayoutResult -> fit.onTextLayout(result) } } else null,
        )
    }
}

@Composable
private fun KeyTooltip(target: KeyTarget, state: KeyState, enabled: Boolean = true, content: @Composable () -> Unit) {
    // When disabled, the content is drawn as is, with no tooltip wrapper around it.
    if (!enabled) { content(); return }
    TooltipBox(tooltip = { keyTooltipCardContent(target, state) }, maxWidth = 360.dp, content = content)
}

@Composable
private fun keyTooltipCardContent(target: KeyTarget, state: KeyState) {
    KeyTooltipCard(target, state)
}

@Composable
private fun stateText(target: KeyTarget, state: KeyState): String = when (state) {
    KeyState.Bound -> when {
        // Only exactly one binding uses the singular text; any other count, including zero, uses
        // the plural form with the number filled in.
        target.bindings.size == 1 -> translated("oneconfig.keymap.bound_one", "Used by 1 keybind")
        else -> translated("oneconfig.keymap.bound_many", "Used by %s keybinds", target.bindings.size.toString())
    }
    KeyState.Conflict -> translated("oneconfig.keymap.tooltip.conflict", "Some of these clash")
    KeyState.Unavailable -> translated("oneconfig.keymap.unavailable", "Minecraft can't use this key")
    KeyState.Unbound -> translated("oneconfig.keymap.unbound", "Nothing uses this key yet")
}

@Composable
private fun KeyTooltipCard(target: KeyTarget, state: KeyState) {
    val theme = OneConfigTheme.current
    // Fetched once per composition so each binding row below only does a membership test against
    // this set.
    val conflicts = KeybindConflicts.conflictingProps()
    Column(
        modifier = Modifier.widthIn(min = 200.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // An empty label is shown as "Space" so the cap is never blank.
            KeyCap(
                label = target.label.ifEmpty { translated("oneconfig.keymap.space", "Space") },
                tint = stateColor(state),
            )
            // Red text marks the Conflict state.
            Text(
                text = stateText(target, state),
                color = if (state == KeyState.Conflict) theme.error else theme.textColor,
                style = theme.typography.smallMedium,
            )
        }
        // The divider and binding list appear only when the key has at least one binding.
        if (target.bindings.isNotEmpty()) {
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(theme.borderColor.copy(alpha = 0.6f)),
            )
            // Only the first five bindings are listed; the rest are summarized below.
            for (binding in target.bindings.take(TOOLTIP_ROWS)) {
                BindingRow(
                    binding = binding,
                    conflict = binding.entry.prop in conflicts,
                    compact = true,
                )
            }
            // With eight bindings, five rows are listed above and this reads "and 3 more"; it
            // never appears for five or fewer.
            if (target.bindings.size > TOOLTIP_ROWS) {
                Text(
                    text = translated(
                        "oneconfig.keymap.more",
                        "and %s more",
                        (target.bindings.size - TOOLTIP_ROWS).toString(),
                    ),
                    color = theme.textColorSecondary,
                    style = theme.typography.caption,
                )
            }
        }
        // Unavailable keys get no click hint; every other state offers one, worded by whether the
        // key already has bindings.
        if (state != KeyState.Unavailable) {
            Text(
                text = if (target.bindings.isEmpty()) {
                    translated("oneconfig.keymap.click_free", "Click to bind something to it")
                } else {
                    translated("oneconfig.keymap.click", "Click to change it")
                },
                color = theme.textColorSecondary,
                style = theme.typography.caption,
            )
        }
    }
}

/** Draws the icon of the binding's mod group, or a small LED dot when the group has no icon. */
@Composable
private fun ModIcon(binding: KeyBinding) {
    val theme = OneConfigTheme.current
    val icon = binding.group.modIcon
    // The fixed 20dp box keeps rows aligned whether an 18dp icon or the 6dp dot is drawn.
    Box(Modifier.size(20.dp), contentAlignment = Alignment.Center) {
        if (icon != null) {
            // No content description is given, so the icon is treated as decorative.
            Icon(icon, null, Modifier.size(18.dp), theme.textColorSecondary)
        } else {
            Box(Modifier.size(6.dp).background(theme.textColorSecondary, ledShape()))
        }
    }
}

/** Renders a keybind as a row of key caps, one per " + "-separated part of its display name.
 * [height] is passed to every cap. [dim] fades the row to 60% opacity. */
@Composable
private fun ComboCaps(bind: OneConfigKeybind, height: Dp, dim: Boolean = false) {
    Row(
        modifier = Modifier.alpha(if (dim) 0.6f else 1f),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Each " + " part becomes its own cap, so a name with no separator gives one cap, and an
        // empty name still gives one empty cap.
        bind.displayName().split(" + ").forEach { name ->
            KeyCap(name, height = height)
        }
    }
}

/**
 * One keybind's row: mod icon, title, mod name (or the clash notice when [conflict] is set),
 * the bound combo as keycaps and optional [trailing] content.
 */
@Composable
private fun BindingRow(
    binding: KeyBinding,
    conflict: Boolean,
    compact: Boolean,
    trailing: (@Composable () -> Unit)? = null
) {
    val theme = OneConfigTheme.current
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        ModIcon(binding)
        // The text column takes all width left over, which keeps the keycaps and trailing content
        // pinned to the right edge and lets long titles be cut at one line instead of pushing them
        // out.
        Column(Modifier.weight(1f)) {
            Text(
                binding.title,
                color = theme.textColor,
                style = theme.typography.small,
                maxLines = 1
            )
            // A clash replaces the mod name rather than adding a line, so every row keeps the same
            // height.
            Text(
                if (conflict) translated("oneconfig.keymap.clash", "%s, clashes", binding.modTitle) else binding.modTitle,
                color = if (conflict) theme.error else theme.textColorSecondary,
                style = theme.typography.caption,
                maxLines = 1
            )
        }
        // Compact rows draw smaller keycaps, 19 dp instead of 21 dp.
        ComboCaps(binding.bind, if (compact) 19.dp else 21.dp)
        trailing?.invoke()
    }
}

// Draws the mouse outline and places the five button areas on it.
@Composable
private fun MouseBody(
    targets: List<KeyTarget>,
    conflicting: Set<Any>,
    unit: Dp,
) {
    val theme = OneConfigTheme.current
    val pixel = theme.style == ThemeStyle.Pixel
    val bodyW = unit * 2.4f
    val bodyH = unit * 4.2f
    val face = lerp(theme.componentBackground, theme.textColor, 0.06f).copy(alpha = 1f)
    val rim = lerp(theme.componentBackground, theme.textColor, 0.20f).copy(alpha = 1f)
    // Needs at least five targets, ordered left, right, middle, back, forward; fewer throws
    // IndexOutOfBoundsException.
    val left = targets[0]
    val right = targets[1]
    val middle = targets[2]
    val back = targets[3]
    val forward = targets[4]

    val split = bodyH * 0.42f
    // Half the width makes the rounded front a full semicircle; Pixel style keeps it square.
    val corner = if (pixel) 0.dp else bodyW / 2
    val groove = 1.5.dp
    // The side buttons sit on the left edge — forward above back, stacked with a small gap.
    val sideW = unit * 0.26f
    val sideH = unit * 0.62f

    // Only the outer top corner of each half rounds, so the two halves together form the
    // rounded front of the mouse.
    val leftShape = remember(corner) { RoundedCornerShape(corner, 0.dp, 0.dp, 0.dp) }
    val rightShape = remember(corner) { RoundedCornerShape(0.dp, corner, 0.dp, 0.dp) }
    val wheelShape = theme.shapes.pill
    val sideShape = theme.shapes.pill

    Box(Modifier.size(bodyW + sideW, bodyH)) {
        // Shifting the body right by half a side-button width makes the side buttons straddle its
        // left edge, half outside.
        Box(Modifier.offset(sideW / 2, 0.dp).size(bodyW, bodyH)) {
            Canvas(Modifier.size(bodyW, bodyH)) { drawMouseBodyCanvas(pixel, rim, face) }
            // The left and right buttons split the top of the body, with a small groove between them.
            MouseButton(left, conflicting, Offset.Zero, bodyW / 2 - groove / 2, split, leftShape)
            // The right half starts one groove past the left half's end; with unit 40dp, bodyW is
            // 96dp, so left spans 0–47.25dp and right 48.75–96dp.
            MouseButton(
                right,
                conflicting,
                Offset((bodyW / 2 + groove / 2).value, 0f),
                bodyW / 2 - groove / 2,
                split,
                rightShape,
            )

            // Centred horizontally, the wheel covers 20%–62% of the height of the top buttons.
            MouseButton(
                middle,
                conflicting,
                Offset((bodyW / 2 - unit * 0.15f).value, (split * 0.2f).value),
                unit * 0.30f,
                split * 0.42f,
                wheelShape,
            )
        }
        MouseButton(forward, conflicting, Offset(0f, (bodyH * 0.5f).value), sideW, sideH, sideShape)
        MouseButton(
            back,
            conflicting,
            Offset(0f, (bodyH * 0.5f + sideH + 3.dp).value),
            sideW,
            sideH,
            sideShape,
        )
    }
}

// Draws the outer rim, then the face inset by 1dp with a thicker bottom edge.
private fun DrawScope.drawMouseBodyCanvas(pixel: Boolean, rim: Color, face: Color) {
    // Pixel mode draws square corners; otherwise the radius is half the width, making fully round
    // ends (width 20 gives radius 10).
    val r = if (pixel) 0f else size.width / 2f
    drawRoundRect(color = rim, size = size, cornerRadius = CornerRadius(r))
    val inset = 1.dp.toPx()
    drawRoundRect(
        color = face,
        topLeft = Offset(inset, inset),
        size = Size(size.width - inset * 2, size.height - inset * 3),
        cornerRadius = CornerRadius((r - inset).coerceAtLeast(0f)),
    )
}

@Composable
private fun MouseButton(
    target: KeyTarget,
    conflicting: Set<Any>,
    at: Offset,
    width: Dp,
    height: Dp,
    shape: Shape
) {
    val theme = OneConfigTheme.current
    val state = target.state(conflicting)
    val selected = KeymapStore.selected == target.id
    // Hover tracking and the click share this source. Passing a null indication removes the
    // default press effect.
    val source = remember { MutableInteractionSource() }
    val hovered by source.collectIsHoveredAsState()
    // Tint only when hovered or selected, and never for unavailable keys
    val tint = hoverTint(stateColor(state), (hovered || selected) && state != KeyState.Unavailable)
    // Opaque copies keep the key faces solid even if the theme colours are translucent. Faces sit
    // 6% and rims 20% toward the text colour.
    val baseFace = lerp(theme.componentBackground, theme.textColor, 0.06f).copy(alpha = 1f)
    val baseRim = lerp(theme.componentBackground, theme.textColor, 0.2f).copy(alpha = 1f)
    // With no tint the base colours stay as they are. A tint moves the face only 16% toward it but
    // the rim 55%, so the outline carries most of the colour.
    val face = tint?.let { lerp(baseFace, it, 0.16f) } ?: baseFace
    val rim = tint?.let { lerp(baseRim, it, 0.55f) } ?: baseRim
    Box(modifier = Modifier.offset(at.x.dp, at.y.dp)) {
        KeyTooltip(target, state, !selected) {
            mouseButtonContent(width, height, face, shape, selected, rim, state, target, source)
        }
        if (selected) {
            BindPopover(target, state)
        }
    }
}

/**
 * A single mouse button block. Unavailable buttons are dimmed; the others toggle the
 * selection in [KeymapStore] when clicked.
 */
@Composable
private fun mouseButtonContent(
    width: Dp,
    height: Dp,
    face: Color,
    shape: Shape,
    selected: Boolean,
    rim: Color,
    state: KeyState,
    target: KeyTarget,
    interaction: MutableInteractionSource,
) {
    Box(
        modifier = Modifier
            .alpha(if (state == KeyState.Unavailable) 0.35f else 1f)
            .size(width, height)
            .background(face, shape)
            .border(if (selected) 1.5.dp else 1.dp, if (selected) OneConfigTheme.accent else rim, shape)
            .hoverable(interaction)
            .then(if (state == KeyState.Unavailable) {
                Modifier
            } else {
                Modifier.oneConfigClickable(target.label, onClick = {
                    KeymapStore.selected = if (selected) null else target.id
                }, shape = shape, interactionSource = interaction)
            }),
    )
}

// Modifier bitmask: shift = 1, ctrl = 2, alt = 4
internal fun modsOf(ctrl: Boolean, shift: Boolean, alt: Boolean): Byte {
    // Ctrl with alt gives 2 or 4 = 6. All three give 7, so the result always fits in a byte.
    var mods = 0
    if (ctrl) {
        mods = mods or 2
    }
    if (shift) {
        mods = mods or 1
    }
    if (alt) {
        mods = mods or 4
    }
    return mods.toByte()
}

/**
 * One pickable binding in the bind search results. A blocked candidate is dimmed and cannot be
 * picked, since it only accepts single keys.
 */
@Composable
internal fun BindResultRow(candidate: KeyBinding, blocked: Boolean, onPick: () -> Unit) {
    val theme = OneConfigTheme.current
    Row(
        Modifier
            .fillMaxWidth()
            .alpha(if (blocked) 0.45f else 1f)
            .oneConfigClickable(candidate.title, onPick, enabled = !blocked)
            .padding(horizontal = 6.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ModIcon(candidate)
        // The weight gives the text column the leftover width, so the caps on the right keep their
        // size and long titles are cut to one line.
        Column(Modifier.weight(1f)) {
            Text(candidate.title, color = theme.textColor, style = theme.typography.small, maxLines = 1)
            // A blocked row puts the mod title inside the single-key message in place of the bare
            // title.
            Text(
                if (blocked) translated("oneconfig.keymap.single_key", "%s, single keys only", candidate.modTitle)
                else candidate.modTitle,
                color = theme.textColorSecondary,
                style = theme.typography.caption,
                maxLines = 1,
            )
        }
        // Unbound bindings show a caption where the key caps would be.
        if (candidate.bind.isBound()) {
            ComboCaps(candidate.bind, 19.dp, dim = true)
        } else {
            Text(
                translated("oneconfig.keymap.not_bound", "Not bound"),
                color = theme.textColorSecondary,
                style = theme.typography.caption,
            )
        }
    }
}

private fun placedKeyHovered(hovered: State<Boolean>): Boolean = hovered.value

private fun mouseButtonHovered(hovered: State<Boolean>): Boolean = hovered.value

private fun bindPopoverQuery(query: MutableState<String>): String = query.value

/**
 * Readers of this state recompose with the new query.
 */
internal fun setBindPopoverQuery(query: MutableState<String>, value: String) {
    query.value = value
}

// ---- popover modifier state accessors ----

internal fun MutableState<Boolean>.bindPopoverCtrlGet(): Boolean = value
private fun MutableState<Boolean>.bindPopoverCtrlSet(v: Boolean) {
    value = v
}

internal fun MutableState<Boolean>.bindPopoverShiftGet(): Boolean = value
private fun MutableState<Boolean>.bindPopoverShiftSet(v: Boolean) {
    value = v
}

internal fun MutableState<Boolean>.bindPopoverAltGet(): Boolean = value
private fun MutableState<Boolean>.bindPopoverAltSet(v: Boolean) {
    value = v
}

private fun bindPopoverQueryChanged(
    query: MutableState<String>,
    it: String,
) {
    query.value = it
}

/**
 * Boolean is Comparable, with false ordered before true.
 */
private fun bindPopoverBoundKey(it: KeyBinding): Comparable<*> = it.bind.isBound()

private fun bindPopoverModTitleKey(it: KeyBinding): Comparable<*> = it.modTitle

private fun bindPopoverTitleKey(it: KeyBinding): Comparable<*> = it.title

@Composable
private fun bindPopoverUnbindButton(binding: KeyBinding) {
    val unbindDescription = translated("oneconfig.keymap.unbind", "Unbind")

    IconButton("trash", unbindDescription, onClick = {
        writeKeybind(binding.entry.prop, null, null, 0)
    })
}

/**
 * Shown in the popover list when no keybind matches the search.
 */
@Composable
private fun LazyItemScope.bindPopoverEmptyItem(theme: OneConfigUITheme) {
    val empty = translated("oneconfig.keymap.no_results", "No keybinds match")

    Text(
        text = empty,
        color = theme.textColorSecondary,
        style = theme.typography.caption,
        modifier = Modifier.padding(vertical = 8.dp)
    )
}

/**
 * Keys the item by the identity of its prop object rather than by equality, so two bindings
 * holding the same prop object get the same key.
 */
private fun bindPopoverItemKey(it: KeyBinding): Any = System.identityHashCode(it.entry.prop)

/**
 * The selected key's popover: what is bound to it (each with an unbind button) and a search over
 * every keybind to bind one to it, with the modifiers to hold.
 */
@Composable
private fun BindPopover(
    target: KeyTarget,
    state: KeyState,
) {
    val theme = OneConfigTheme.current
    val conflicting = KeybindConflicts.conflictingProps()
    // Rebind candidates come from every registered keybind in the grouped source.
    val groups = LocalKeymapGroups.current
    // Without a key code there is nothing to bind.
    val code = target.code ?: return
    // An empty label is shown as the translated "Space".
    val label = target.label.ifEmpty { translated("oneconfig.keymap.space", "Space") }
    // Closing means clearing the store's selection, which is what every close path here goes
    // through.
    val close = { KeymapStore.selected = null }

    // Query and modifier toggles live in remember, so they start fresh each time the popover
    // enters composition.
    val queryState = remember { mutableStateOf("") }
    val query by queryState
    val ctrlState = remember { mutableStateOf(false) }
    val shiftState = remember { mutableStateOf(false) }
    val altState = remember { mutableStateOf(false) }
    // Recomputed whenever the groups list or the keybind registrations change.
    val revision = KeybindConflicts.revision.intValue
    // Only entries whose property holds a OneConfigKeybind become candidates; other entry types
    // are dropped here.
    val candidates = remember(groups, revision) {
        groups.flatMap { group -> group.entries.mapNotNull { entry -> (entry.prop.get() as? OneConfigKeybind)?.let { prop -> KeyBinding(group, entry, prop) } } }
    }
    // Bindings this target already has are filtered out of the results.
    val boundHere = target.bindings.map { it.entry.prop }.toSet()
    // The query is trimmed and lowercased, so "  Zoom " matches "zoom". A blank query keeps every
    // candidate. Unbound keybinds come first, then they sort by mod title and title.
    val results = remember(candidates, query, boundHere) {
        val q = query.trim().lowercase()
        candidates.filter { it.entry.prop !in boundHere }
            .filter { q.isEmpty() || it.title.lowercase().contains(q) || it.modTitle.lowercase().contains(q) }
            .sortedWith(compareBy<KeyBinding>({ bindPopoverBoundKey(it) }, { bindPopoverModTitleKey(it) }, { bindPopoverTitleKey(it) }))
    }

    EscapeCloses(close)
    ShellPopup(rememberAnchoredPosition(Placement.BelowCenter, gap = 10.dp), onDismiss = close, properties = PopupProperties(focusable = true)) {
        popoverBody(target, theme, label, state, close, conflicting, queryState, ctrlState, shiftState, altState, results, code)
    }
}

/** Popover content: state header, current bindings, search field, modifier chips and result list. */
@Composable
private fun popoverBody(
    target: KeyTarget, theme: OneConfigUITheme, label: String, state: KeyState,
    close: () -> Unit, conflicting: Set<Any>, query: MutableState<String>,
    ctrl: MutableState<Boolean>, shift: MutableState<Boolean>, alt: MutableState<Boolean>,
    results: List<KeyBinding>, code: Int,
) {
    Column(
        modifier = Modifier.width(380.dp).shellTransition()
            .themedSurface(SurfaceKind.Popup).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Header: key cap + state title + close.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            // The key cap takes a colour for every state, while the title only changes colour for
            // Conflict.
            KeyCap(label, tint = stateColor(state))
            // Weight 1f lets the title fill the space between the key cap and the close button,
            // keeping the button at the row's end; long titles are cut to one line.
            Text(
                stateText(target, state),
                modifier = Modifier.weight(1f),
                color = if (state == KeyState.Conflict) theme.error else theme.textColor,
                style = theme.typography.smallMedium,
                maxLines = 1,
            )
            IconButton("close", translated("oneconfig.keymap.close", "Close"), close)
        }

        for (binding in target.bindings) {
            // A row is marked as conflicting when its entry's prop is in the conflicting set, so
            // every binding sharing that prop is flagged.
            BindingRow(binding, conflicting.contains(binding.entry.prop), compact = false) {
                bindPopoverUnbindButton(binding)
            }
        }

        // Separator before the add section, when there are rows above.
        if (target.bindings.isNotEmpty()) {
            Spacer(Modifier.fillMaxWidth().height(1.dp).background(theme.borderColor.copy(alpha = 0.6f)))
        }
        // The %s is filled with the same key label shown in the header.
        Text(translated("oneconfig.keymap.add", "Bind something to %s", label), color = theme.textColorSecondary, style = theme.typography.captionMedium)
        SearchField(query.value, { bindPopoverQueryChanged(query, it) }, Modifier.fillMaxWidth(), translated("oneconfig.keymap.search", "Search keybinds"))
        // Mouse targets get no modifier chips, but ctrl, shift and alt are still passed to
        // resultsList below whether or not the chips are shown.
        if (!target.mouse) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(translated("oneconfig.keymap.hold", "Hold"), color = theme.textColorSecondary, style = theme.typography.caption)
                // Each chip flips only its own flag, so any mix of Ctrl, Shift and Alt can be held
                // at once.
                Chip("Ctrl", ctrl.value, { ctrl.value = !ctrl.value }, Modifier)
                Chip("Shift", shift.value, { shift.value = !shift.value }, Modifier)
                Chip("Alt", alt.value, { alt.value = !alt.value }, Modifier)
            }
        }
        // Scrolling result list, capped at 240dp tall.
        val listState = rememberLazyListState()
        ScrollContainer(listState, modifier = Modifier.fillMaxWidth().heightIn(max = 240.dp)) {
            // The one listState is handed to both the container and the list inside it, so both
            // work from the same scroll position.
            resultsList(listState, results, theme, target, code, ctrl, shift, alt, query)
        }
    }
}

// Content of the scroll container: the list of bindings matching the current search.
@Composable
private fun BoxScope.resultsList(
    listState: LazyListState,
    results: List<KeyBinding>,
    theme: OneConfigUITheme,
    target: KeyTarget,
    code: Int,
    ctrlDelegate: MutableState<Boolean>,
    shiftDelegate: MutableState<Boolean>,
    altDelegate: MutableState<Boolean>,
    queryDelegate: MutableState<String>,
) {
    // The list state is hoisted to the caller, so scroll position outlives recompositions of this
    // content.
    LazyColumn(Modifier.fillMaxWidth(), state = listState) {
        resultItems(results, theme, target, code, ctrlDelegate, shiftDelegate, altDelegate, queryDelegate)
    }
}

// Shows a placeholder item when nothing matches, then one row per binding keyed by its prop.
private fun LazyListScope.resultItems(
    results: List<KeyBinding>,
    theme: OneConfigUITheme,
    target: KeyTarget,
    code: Int,
    ctrlDelegate: MutableState<Boolean>,
    shiftDelegate: MutableState<Boolean>,
    altDelegate: MutableState<Boolean>,
    queryDelegate: MutableState<String>,
) {
    // With no results, items below adds nothing, so this placeholder is the only entry.
    if (results.isEmpty()) {
        item { bindPopoverEmptyItem(theme) }
    }
    // Keys must be unique across results, since Compose rejects duplicate keys in one lazy list.
    // Stable keys also keep each row's state with its binding when the search narrows or reorders
    // results.
    val content = BindPopoverItemContent(results, target, code, ctrlDelegate, shiftDelegate, altDelegate, queryDelegate)
    itemsIndexed(results, key = { _, binding -> bindPopoverItemKey(binding) }) { index, _ ->
        // The states go down as holders rather than values, so they are read, and can be changed,
        // inside the row.
        content.invoke(this, index)
    }
}
