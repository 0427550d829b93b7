package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import java.util.Locale
import org.melmevik.oneconfig.api.ui.v1.components.ControlDefaults
import org.melmevik.oneconfig.api.ui.v1.components.Text
import org.melmevik.oneconfig.api.ui.v1.components.oneConfigClickable
import org.melmevik.oneconfig.api.ui.v1.keybind.OneConfigKeybind
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme
import org.melmevik.oneconfig.internal.ui.components.translated

/**
 * One pickable binding in the bind search results. A blocked candidate is dimmed and cannot be
 * picked, since it only accepts single keys.
 */
@Composable
private fun BindResultRow(candidate: KeyBinding, blocked: Boolean, onPick: () -> Unit) {
    val theme = OneConfigTheme.current
    Row(
        Modifier
            .fillMaxWidth()
            .alpha(if (blocked) 0.45f else 1f)
            .oneConfigClickable(candidate.title, onPick, enabled = !blocked, media = ControlDefaults.media)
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
        if (candidate.bind.isBound) {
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

/** Printed name of the key at [position], upper-cased, or null if it has no code or no name. */
private fun detectLayoutPrinted(position: String): String? =
    KeymapCodec.key(position)
        ?.let { runCatching { OneConfigKeybind.keyName(it) }.getOrNull() }
        ?.trim()
        ?.uppercase(Locale.ROOT)

private fun keymapTarget(index: KeymapIndex, spec: KeySpec): KeyTarget {
    val code = KeymapCodec.key(spec.name)
    // A name with no code yields a target with a null code and no bindings, not a failure.
    return KeyTarget(spec.id, spec.label, code, false, code?.let { index.keys[it] } ?: emptyList())
}

private fun keymapMouseTarget(index: KeymapIndex, name: String, label: String): KeyTarget {
    val code = KeymapCodec.mouse(name)
    // Mouse codes are looked up in index.mouse rather than index.keys, so the same number can name
    // a key and a button without their bindings mixing.
    return KeyTarget("mouse:$name", label, code, true, code?.let { index.mouse[it] } ?: emptyList())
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
