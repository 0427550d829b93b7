package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.melmevik.oneconfig.api.ui.v1.components.Text
import org.melmevik.oneconfig.api.ui.v1.components.TooltipBox
import org.melmevik.oneconfig.api.ui.v1.theme.OneConfigTheme
import org.melmevik.oneconfig.internal.ui.components.translated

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
    TooltipBox(tooltip = { Text(stateText(target, state)) }, maxWidth = 360.dp, content = content)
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
