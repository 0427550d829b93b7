/*
 * Drives kit components in an `ImageComposeScene` by hand, using frames, key events, pointer
 * events and semantics actions. Dropdown menus and the confirm dialog are checked through their
 * callbacks, grid reordering through the recorded moves, and the colour picker through its field's
 * text. A per-instance clock moves 50 ms per frame, so animations advance in fixed steps. `press`
 * renders a frame after key down and again after key up, so each key is handled before the next.
 * The closing tests hide a menu or dialog and click one frame later, while its exit animation
 * still draws it.
 */
package org.melmevik.design.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.pointer.PointerButton
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.melmevik.design.ui.internal.components.ColorPickerPanel
import org.melmevik.design.ui.theme.PolyTheme
import org.melmevik.design.ui.theme.ProvidePolyTheme

@OptIn(InternalComposeUiApi::class)
class MenuAndReorderTest {
    /**
     * The scene clock in nanoseconds. JUnit 5 makes a new instance per test by default, so each
     * test starts at 0.
     */
    private var time = 0L

    private fun ImageComposeScene.frame() {
        // 50_000_000 ns is 50 ms, so `repeat(3) { frame() }` advances the scene by 150 ms.
        time += 50_000_000L
        render(time)
    }

    private fun ImageComposeScene.press(key: Key) {
        // A frame follows each half of the key press so the menu recomposes with the new highlight
        // before the next event arrives.
        sendKeyEvent(KeyEvent(key, KeyEventType.KeyDown)); frame()
        sendKeyEvent(KeyEvent(key, KeyEventType.KeyUp)); frame()
    }

    @Test
    fun `a dropdown menu is driven from the keyboard, into its submenu`() {
        // `open` is snapshot state, so both the menu's dismiss callback and the test can close or
        // reopen it and the scene recomposes.
        var open by mutableStateOf(true)
        var picked = ""
        val entries = listOf(
            MenuAction("Alpha", { picked = "alpha" }),
            MenuAction("Beta", { picked = "beta" }),
            MenuAction("More", {}, children = listOf(MenuAction("Sub", { picked = "sub" }))),
        )
        val scene = ImageComposeScene(400, 400, Density(1f)) {
            ProvidePolyTheme(PolyTheme.builtIn().first()) {
                Box(Modifier.size(200.dp, 40.dp)) { DropdownMenu(open, { open = false }, entries) }
            }
        }
        try {
            // Three frames (150 ms) let the menu appear before any key is sent.
            repeat(3) { scene.frame() }
            // The first Down highlights the first row; Enter runs the highlighted row and closes.
            scene.press(Key.DirectionDown); scene.press(Key.DirectionDown); scene.press(Key.Enter)
            assertEquals("beta", picked)
            assertFalse(open)

            open = true
            // The reopened menu gets three frames to appear. Then End moves the highlight to the
            // last row, "More", the only entry with children.
            repeat(3) { scene.frame() }
            // End reaches the submenu row, Right opens it with its first row highlighted.
            scene.press(Key.MoveEnd); scene.press(Key.DirectionRight)
            // These frames let the submenu appear before Enter, which runs "Sub". The whole menu
            // closes, not only the submenu, as the `open` check shows.
            repeat(3) { scene.frame() }
            scene.press(Key.Enter)
            assertEquals("sub", picked)
            assertFalse(open)
        } finally {
            scene.close()
        }
    }

    @Test
    fun `a click on a closing dropdown menu runs no entry`() {
        var open by mutableStateOf(true)
        var picked = ""
        val entries = listOf(MenuAction("Alpha", { picked = "alpha" }), MenuAction("Beta", { picked = "beta" }))
        val scene = ImageComposeScene(400, 400, Density(1f)) {
            ProvidePolyTheme(PolyTheme.builtIn().first()) {
                Box(Modifier.size(200.dp, 40.dp)) { DropdownMenu(open, { open = false }, entries) }
            }
        }
        try {
            repeat(3) { scene.frame() }
            // Hiding starts the exit animation; the menu is still composed for the next frame.
            open = false
            // One frame into the exit animation the rows are still drawn; a click on the first row
            // must not run it.
            scene.frame()
            // Aimed at the first row, "Alpha", which sits below the 40 px anchor box.
            val row = Offset(60f, 64f)
            scene.sendPointerEvent(PointerEventType.Press, row, button = PointerButton.Primary)
            scene.sendPointerEvent(PointerEventType.Release, row, button = PointerButton.Primary)
            // An unchanged empty string means neither entry's action ran.
            assertEquals("", picked)
        } finally {
            scene.close()
        }
    }

    @Test
    fun `a click on a closing confirm dialog confirms nothing`() {
        var visible by mutableStateOf(true)
        var confirmed = 0
        val scene = ImageComposeScene(400, 300, Density(1f)) {
            ProvidePolyTheme(PolyTheme.builtIn().first()) {
                // Arguments are visibility, title, message, confirm label, the confirm action
                // (which counts calls) and the dismiss action (which hides the dialog).
                ConfirmDialog(visible, "Delete", "Delete it?", "Delete", { confirmed++ }, { visible = false })
            }
        }
        try {
            repeat(3) { scene.frame() }
            visible = false
            // One frame into the exit animation the panel is still drawn; a click on its confirm
            // button must not run the action again.
            scene.frame()
            // Aimed at the confirm button near the lower right of the panel in the 400 by 300
            // scene.
            val confirm = Offset(344f, 185f)
            scene.sendPointerEvent(PointerEventType.Press, confirm, button = PointerButton.Primary)
            scene.sendPointerEvent(PointerEventType.Release, confirm, button = PointerButton.Primary)
            assertEquals(0, confirmed)
        } finally {
            scene.close()
        }
    }

    @Test
    fun `a keyboard reorder stays inside the drop range`() {
        // A state list, so the grid recomposes after each move.
        val items = mutableStateListOf("a", "b", "c", "d")
        val moves = mutableListOf<Pair<Int, Int>>()
        var state: GridReorderState? = null
        val scene = ImageComposeScene(400, 200, Density(1f)) {
            ProvidePolyTheme(PolyTheme.builtIn().first()) {
                val grid = rememberLazyGridState()
                // The move callback records the pair and then moves the item. Example: from 1 to 2
                // on a,b,c,d, `removeAt(1)` takes "b" and leaves a,c,d, and `add(2, "b")` gives
                // a,c,b,d.
                val reorder = rememberGridReorderState(
                    grid,
                    { from, to -> moves += from to to; items.add(to, items.removeAt(from)) },
                    dropRange = { 0..2 },
                ).also { state = it }
                // Four fixed columns put all four items on one row.
                LazyVerticalGrid(GridCells.Fixed(4), Modifier.height(100.dp).reorderContainer(reorder), state = grid) {
                    items(items, key = { it }) { key ->
                        Box(Modifier.height(40.dp).reorderableItem(reorder, key, items.indexOf(key)))
                    }
                }
            }
        }
        try {
            scene.frame()
            // `state` is set during composition, so it exists only after the first frame.
            // `requireNotNull` fails the test otherwise.
            val reorder = requireNotNull(state)
            // "c" is at index 2, so a move by 1 targets 3, outside `0..2`. `moveBy` returns false
            // and the callback is not called, which the single recorded pair below confirms.
            assertFalse(reorder.moveBy("c", 1), "index 3 is outside the drop range")
            scene.frame()
            // "b" moves from 1 to 2, inside the range, giving the pair (1, 2) and the order
            // a,c,b,d.
            assertTrue(reorder.moveBy("b", 1))
            assertEquals(listOf(1 to 2), moves)
            assertEquals(listOf("a", "c", "b", "d"), items.toList())
        } finally {
            scene.close()
        }
    }

    @Test
    fun `a drag on the colour picker's pane after typed hex text shows the dragged colour in the field`() {
        // The model starts at red; the typed text and the drag both happen against this model.
        val model = org.melmevik.design.ui.internal.components.ColorPickerModel(Color.Red)
        val scene = ImageComposeScene(300, 400, Density(1f)) {
            ProvidePolyTheme(PolyTheme.builtIn().first()) { ColorPickerPanel(model, {}, {}) }
        }
        // Walks every semantics owner's unmerged tree depth first and returns the first editable
        // text node, taken here to be the hex field.
        fun field(): SemanticsNode {
            fun all(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::all)
            return scene.semanticsOwners.flatMap { all(it.unmergedRootSemanticsNode) }.first { SemanticsProperties.EditableText in it.config }
        }
        try {
            scene.frame()
            // Sets the field's text as typing would, without submitting it, so the model's colour
            // is not set from it.
            field().config[SemanticsActions.SetText].action!!(AnnotatedString("00FF00"))
            scene.frame()
            // a press near the pane's top-left corner, without submitting the typed text
            val pane = Offset(30f, 30f)
            // A click on the colour pane sets the model's colour from that point.
            scene.sendPointerEvent(PointerEventType.Press, pane, button = PointerButton.Primary)
            scene.sendPointerEvent(PointerEventType.Release, pane, button = PointerButton.Primary)
            scene.frame()
            val shown = field().config[SemanticsProperties.EditableText].text
            // The field must drop the typed "00FF00" and show the model's new colour as
            // `colorToHex` formats it. The message prints what is shown.
            assertTrue(shown != "00FF00" && shown == colorToHex(model.color), shown)
        } finally {
            scene.close()
        }
    }
}
