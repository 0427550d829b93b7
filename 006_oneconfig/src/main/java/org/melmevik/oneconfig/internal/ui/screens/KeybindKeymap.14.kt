package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.ui.v1.components.Chip
import org.melmevik.oneconfig.api.ui.v1.components.IconButton
import org.melmevik.oneconfig.api.ui.v1.components.KeyCap
import org.melmevik.oneconfig.api.ui.v1.components.ScrollContainer
import org.melmevik.oneconfig.api.ui.v1.components.SearchField
import org.melmevik.oneconfig.api.ui.v1.components.SurfaceKind
import org.melmevik.oneconfig.api.ui.v1.components.Text
import org.melmevik.oneconfig.api.ui.v1.components.themedSurface
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigUITheme
import org.melmevik.oneconfig.internal.ui.components.shellTransition
import org.melmevik.oneconfig.internal.ui.components.translated

/** Popover content: state header, current bindings, search field, modifier chips and result list. */
@Composable
private fun popoverBody(
    target: KeyTarget, theme: OneConfigUITheme, label: String, state: KeyState,
    close: () -> Unit, conflicting: Set<String>, query: MutableState<String>,
    ctrl: MutableState<Boolean>, shift: MutableState<Boolean>, alt: MutableState<Boolean>,
    results: List<KeyBinding>, code: Int,
) {
    Column(
        modifier = shellTransition(Modifier.width(380.dp))
            .themedSurface(SurfaceKind.Popup).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Header: key cap + state title + close.
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            // The key cap takes a colour for every state, while the title only changes colour for
            // Conflict.
            KeyCap(label, color = stateColor(state))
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
            BindingRow(binding, conflicting.contains(binding.entry.prop), editable = true) {
                bindingRowContent(binding)
            }
        }

        // Separator before the add section, when there are rows above.
        if (target.bindings.isNotEmpty()) {
            Spacer(Modifier.fillMaxWidth().height(1.dp).background(theme.borderColor.copy(alpha = 0.6f)))
        }
        // The %s is filled with the same key label shown in the header.
        Text(translated("oneconfig.keymap.add", "Bind something to %s", label), color = theme.textColorSecondary, style = theme.typography.captionMedium)
        SearchField(query.value, { query.value = it }, Modifier.fillMaxWidth(), translated("oneconfig.keymap.search", "Search keybinds"))
        // Mouse targets get no modifier chips, but ctrl, shift and alt are still passed to
        // resultsList below whether or not the chips are shown.
        if (!target.mouse) {
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(translated("oneconfig.keymap.hold", "Hold"), color = theme.textColorSecondary, style = theme.typography.caption)
                // Each chip flips only its own flag, so any mix of Ctrl, Shift and Alt can be held
                // at once.
                Chip("Ctrl", ctrl.value, { ctrl.value = !ctrl.value })
                Chip("Shift", shift.value, { shift.value = !shift.value })
                Chip("Alt", alt.value, { alt.value = !alt.value })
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
