package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.melmevik.oneconfig.api.ui.v1.a11y.Announce
import org.melmevik.oneconfig.api.ui.v1.components.ControlStyle
import org.melmevik.oneconfig.api.ui.v1.components.DialogTitle
import org.melmevik.oneconfig.api.ui.v1.components.TextButton
import org.melmevik.oneconfig.internal.ui.api.HotwireBridge
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.UITheme
import org.melmevik.oneconfig.internal.ui.themes.accent

// Focus, selection and dialog helpers for the switch bar, the reopen dialog and the tile.

@Composable
private fun switchBarMessage(message: String, theme: UITheme) {
    // onFocusChanged sits before focusable so it observes the focus state of that focusable node;
    // with the order swapped it would not see focus changes. Each focus change passes the message
    // on.
    Text(text = message, modifier = Modifier.onFocusChanged {
        onSwitchBarFocus(message, it)
    }.focusable(), color = theme.textColorSecondary, fontSize = 12.sp, lineLimit = 1, overflow = TextOverflow.Ellipsis)
}

private fun switchBarPlanChosen(
    plan: HotwireBridge.Plan,
    pickedIds: HashSet<String>,
    turnOff: List<HotwireBridge.ModState>,
    turnOn: List<HotwireBridge.ModState>,
    switching: MutableState<Boolean>,
    bridge: HotwireBridge,
    onDeselect: (Set<String>) -> Unit,
    reopenPlan: MutableState<HotwireBridge.Plan?>,
) {
    switchBarStart(pickedIds, turnOff, turnOn, switching, bridge, onDeselect, reopenPlan, plan)
}

@Composable
private fun reopenDialogTitle(title: String) {
    DialogTitle(title)
}

@Composable
private fun RowScope.reopenDialogActions(
    plan: HotwireBridge.Plan,
    onDismiss: () -> Unit,
    confirm: String,
    onConfirm: () -> Unit,
) {
    TextButton(
        text = translated("oneconfig.page.hotwire.add.back", "Back"),
        action = onDismiss,
    )
    TextButton(
        text = confirm,
        action = { onDismiss(); onConfirm() },
        style = ControlStyle.Primary,
        spokenLabel = spokenWith(confirm, plan.lines),
    )
}

@Composable
private fun ColumnScope.reopenDialogLines(plan: HotwireBridge.Plan, theme: UITheme) {
    // Lines are joined with spaces so they are announced as one message, while each line is still
    // drawn as its own Text below.
    Announce(plan.lines.joinToString(" "))
    plan.lines.forEach { Text(it, color = theme.textColor, fontSize = 13.sp) }
}

private fun hotwireTileFocus(scope: CoroutineScope, wholeTile: BringIntoViewRequester, it: FocusState) {
    // hasFocus is also true when a child holds focus; bringIntoView suspends, so it runs in the
    // given scope.
    if (it.hasFocus) scope.launch {
        wholeTile.bringIntoView()
    }
}

/**
 * The Boolean is ignored; onSelect runs for both true and false.
 */
private fun hotwireTileSelectFirst(onSelect: () -> Unit, it: Boolean) {
    onSelect()
}

/**
 * The Boolean is ignored; onSelect runs for both true and false.
 */
private fun hotwireTileSelectThird(onSelect: () -> Unit, it: Boolean) {
    onSelect()
}

@Composable
private fun hotwireTileDot(theme: UITheme) {
    Box(modifier = Modifier.size(8.dp).background(accent, theme.circleShape))
}
