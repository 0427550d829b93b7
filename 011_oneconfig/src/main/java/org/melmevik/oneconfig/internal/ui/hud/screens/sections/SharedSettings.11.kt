package org.melmevik.oneconfig.internal.ui.hud.screens.sections

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import java.util.function.Consumer
import org.melmevik.design.ui.components.NumberField
import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.internal.ui.screens.ConfigListRow
import org.melmevik.oneconfig.internal.ui.search.ConfigListEntry
import org.melmevik.oneconfig.internal.ui.search.SettingNode

/**
 * Hooks every proxy up to the display changes of the properties it stands for, so the proxy
 * re-evaluates its display state whenever one of them does. The listeners are dropped again on dispose.
 */
private fun DisposableEffectScope.listenToSharedDisplay(
    proxies: Map<SharedProperty, Property<Any?>>
): DisposableEffectResult {
    val listeners = proxies.map { (option, proxy) ->
        val listener = Consumer<Any?> { proxy.revaluateDisplay() }
        option.props.forEach { it.addDisplayListener(listener) }
        listener
    }
    return onDispose {
        // The proxies.map call above built listeners in the map's iteration order, so zipping with
        // keys pairs each option with the same Consumer instance it registered. That exact
        // instance has to be the one removed.
        proxies.keys.zip(listeners).forEach { (option, listener) ->
            option.props.forEach { it.removeDisplayListener(listener) }
        }
    }
}

/**
 * Renders one search entry: leaves that belong to a shared property get the shared row bound to its
 * proxy, everything else falls back to the regular config row.
 */
@Composable
private fun SharedPropertyRowsEntry(
    bySharedProp: Map<Property<*>?, Pair<SharedProperty, Property<Any?>>>,
    edits: SharedEdits,
    entry: ConfigListEntry
) {
    val prop = ((entry as? ConfigListEntry.Item)?.node as? SettingNode.Leaf)?.prop
    // Non-leaf entries give a null prop. A missing entry becomes a null pair so the destructuring
    // still works and the entry falls through to the regular row.
    val (option, proxy) = bySharedProp[prop] ?: (null to null)
    if (option != null && proxy != null) {
        // Keying by option id keeps each shared row's state with its option rather than its
        // position in the list.
        key(option.id) {
            SharedPropertyRow(option, proxy, edits)
        }
    } else {
        ConfigListRow(entry)
    }
}

/** Formatter that shows "Mixed" in place of any number. */
private val mixedText: (Float) -> String = { "Mixed" }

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
    }, range = 0f..100f, unit = "px", formatHandle = mixedFormat(value.isMixed()), width = width, fontSize = 13.sp)
}
