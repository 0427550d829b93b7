package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import java.awt.im.InputContext
import java.util.Locale
import org.melmevik.oneconfig.api.ui.v1.keybind.OneConfigKeybind
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme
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

// Key names of the character rows, in reference QWERTY order.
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

/**
 * Keys are collected in call order, which is the order they appear in the block.
 */
private fun block(width: Float, build: MutableList<KeySpec>.() -> Unit): KeyBlock {
    val keys = ArrayList<KeySpec>()
    keys.build()
    return KeyBlock(width, keys)
}

// Main alphanumeric block; the glyphs on the character keys follow the selected layout.
private fun mainBlock(layout: KeyboardLayout): KeyBlock = block(15f) {
    row(8f) {
        // Only the first number-row key is looked up with fnRow = true; the rest use the normal
        // row.
        key(printed(layout, fnRow = true, NUMBER_ROW[0]), Pos.Main, NUMBER_ROW[0])
        for (pos in NUMBER_ROW.drop(1)) key(printed(layout, fnRow = false, pos), Pos.Main, pos)
    }
    row {
        key("Tab", Pos.Main, "tab", width = 1.5f)
        for (pos in TOP_ROW) key(printed(layout, fnRow = false, pos), Pos.Main, pos)
        key(printed(layout, fnRow = false, "[]"), Pos.Main, "backslash")
    }
    row {
        key("Caps Lock", Pos.Main, "caps.lock", width = 1.75f)
        for (pos in HOME_ROW) key(printed(layout, fnRow = false, pos), Pos.Main, pos)
        key("Enter", Pos.Main, "enter", width = 2.25f)
    }
    row {
        key("Shift", Pos.Main, "left.shift", width = 2f)
        for (pos in BOTTOM_ROW) key(printed(layout, fnRow = false, pos), Pos.Main, pos)
        key("Shift", Pos.Main, "right.shift", width = 2.75f)
    }
    row {
        key("Ctrl", Pos.Main, "left.control", width = 1.25f)
        key("Super", Pos.Main, "left.super", width = 1.25f)
        key("Alt", Pos.Main, "left.alt", width = 1.25f)
        key("Space", Pos.Main, "space", width = 6f)
        key("Alt", Pos.Main, "right.alt", width = 1.25f)
        key("Super", Pos.Main, "right.super", width = 1.25f)
        key("Fn", Pos.Main, noFunction = true, width = 1.25f)
        key("Ctrl", Pos.Main, "right.control", width = 1.25f)
    }
}

// Navigation cluster: the edit keys above the arrow keys.
private val NAV_BLOCK = block(3f) {
    row(8f) {
        key("Insert", Pos.Nav, "insert")
        key("Home", Pos.Nav, "home")
        key("PgUp", Pos.Nav, "page.up")
    }
    row(8f) {
        key("Delete", Pos.Nav, "delete")
        key("End", Pos.Nav, "end")
        key("PgDn", Pos.Nav, "page.down")
    }
    row(8f) { key("", Pos.Nav, width = 1f) }
    row(8f) { key("", Pos.Nav, "arrow.up", width = 1f, noFunction = true) }
    row(8f) {
        key("", Pos.Nav, "arrow.left", width = 1f, noFunction = true)
        key("", Pos.Nav, "arrow.down", width = 1f, noFunction = true)
        key("", Pos.Nav, "arrow.right", width = 1f, noFunction = true)
    }
}

// Numeric keypad; plus and enter span two rows, zero is double width.
private val NUMPAD_BLOCK = block(4f) {
    row(8f) { key("Num Lock", Pos.Numpad, "num.lock") }
    row(8f) {
        key("/", Pos.Numpad, "numpad.divide")
        key("*", Pos.Numpad, "numpad.multiply")
        key("-", Pos.Numpad, "numpad.subtract")
    }
    row(8f) {
        key("7", Pos.Numpad, "numpad.7")
        key("8", Pos.Numpad, "numpad.8")
        key("9", Pos.Numpad, "numpad.9")
        // Plus spans two rows, so the next row holds only three keys.
        key("+", Pos.Numpad, "numpad.add", rowSpan = 2)
    }
    row(8f) {
        key("4", Pos.Numpad, "numpad.4")
        key("5", Pos.Numpad, "numpad.5")
        key("6", Pos.Numpad, "numpad.6")
    }
    row(8f) {
        key("1", Pos.Numpad, "numpad.1")
        key("2", Pos.Numpad, "numpad.2")
        key("3", Pos.Numpad, "numpad.3")
        // Enter spans into the zero row, which holds just zero and the decimal key.
        key("Enter", Pos.Numpad, "numpad.enter", rowSpan = 2)
    }
    row(8f) {
        key("0", Pos.Numpad, "numpad.0", width = 2f)
        key(",", Pos.Numpad, "numpad.decimal")
    }
}

private val LocalWordFit: ProvidableCompositionLocal<WordFit> = staticCompositionLocalOf { WordFit(11f) }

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

private fun buildIndex(groups: List<KeybindGroup>): KeymapIndex {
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
private fun KeyTarget.state(conflicting: Set<Any>): KeyState = when {
    // Checked first, so a key with no code reads as unavailable even if bindings point at it.
    code == null -> KeyState.Unavailable
    // Conflict is tested before Bound so a conflicting binding wins over any plain ones.
    bindings.any { it.entry.prop in conflicting } -> KeyState.Conflict
    bindings.isNotEmpty() -> KeyState.Bound
    else -> KeyState.Unbound
}

@Composable
private fun stateColor(state: KeyState): Color? = when (state) {
    KeyState.Bound -> OneConfigTheme.accent
    KeyState.Conflict -> OneConfigTheme.current.error
    else -> null
}

@Composable
private fun ledShape(): Shape = OneConfigTheme.current.shapes.circle
