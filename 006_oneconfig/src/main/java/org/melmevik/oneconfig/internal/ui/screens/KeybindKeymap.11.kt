package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp
import org.melmevik.oneconfig.api.ui.v1.components.ArrowDirection

// Key ids of the printed keys in each row; the layout strings supply their labels.
private val NUMBER_ROW = listOf(
    "grave.accent", "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "minus", "equal",
)

private val TOP_ROW = listOf(
    "q", "w", "e", "r", "t", "y", "u", "i", "o", "p", "left.bracket", "right.bracket",
)

private val HOME_ROW =
    listOf("a", "s", "d", "f", "g", "h", "j", "k", "l", "semicolon", "apostrophe")

private val BOTTOM_ROW = listOf("z", "x", "c", "v", "b", "n", "m", "comma", "period", "slash")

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

// ---- key layout ----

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
    keys.add(KeySpec("keypad.add", "+", 3f, 2.25f, height = 2f))
    keys.add(KeySpec("keypad.enter", "Enter", 3f, 4.25f, height = 2f))
    // 0 is two units wide, so the decimal key starts at x 2.
    keys.add(KeySpec("keypad.0", "0", 0f, 5.25f, 2f))
    keys.add(KeySpec("keypad.decimal", ".", 2f, 5.25f))
}

// Size of one key unit so that the blocks plus their spacing fill the available width.
private fun keybindKeymapDp(available: Float, blocks: List<KeyBlock>): Dp =
    Dp(available / (totalWidth(blocks) + 3.4f + 1.2f))
