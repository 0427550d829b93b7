package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import org.melmevik.design.ui.components.ControlSize
import org.melmevik.design.ui.components.SegmentedChips
import org.melmevik.design.ui.components.Slider
import org.melmevik.design.ui.internal.themes.LocalTheme
import org.melmevik.design.ui.internal.themes.UITheme
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.CustomCorners
import org.melmevik.oneconfig.internal.ui.themes.CustomThemeSpec

/**
 * Picking the chip that is already selected emits nothing, so onChange only fires when the corners
 * value really changes.
 */
@Composable
private fun cornerChips(spec: CustomThemeSpec, onChange: (CustomThemeSpec) -> Unit) {
    SegmentedChips(
        options = CustomCorners.entries,
        selected = spec.corners,
        onSelectedChange = { if (it != spec.corners) onChange(spec.copy(corners = it)) },
        optionLabel = ::cornersLabel,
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
        // The slider runs over 0 to 100 in whole steps, while glass is stored as an integer
        // percentage. A drag reading of 42.6 becomes 43.
        Slider(
            value = spec.glass.toFloat(),
            onValueChange = {
                // Only push an update when the rounded percentage actually changes
                val value = it.roundToInt()
                if (value != spec.glass) onChange(spec.copy(glass = value))
            },
            modifier = Modifier.width(EditorFieldWidth),
            valueRange = 0f..100f,
            step = 1f,
            size = ControlSize.Regular,
        )
        // This shows spec.glass rather than the raw slider value, so the label always matches the
        // stored, rounded percentage.
        Text(
            text = "${spec.glass}%",
            color = theme.textColor,
            fontSize = LocalTheme.current.typography.label.fontSize,
        )
    }
}

/**
 * Each click replaces any notice already shown with the result of copying the current spec.
 */
@Composable
private fun copyButton(
    notice: MutableState<EditorNotice?>,
    spec: CustomThemeSpec,
) {
    org.melmevik.design.ui.components.TextButton(
        text = translated("oneconfig.themes.custom.copy", "Copy code"),
        icon = "copy",
        onClick = {
            notice.value = copyCodeNotice(spec)
        },
        size = ControlSize.Compact,
    )
}

/**
 * This takes no spec. It only replaces the notice with whatever pastedThemeNotice returns.
 */
@Composable
private fun pasteButton(
    notice: MutableState<EditorNotice?>,
) {
    org.melmevik.design.ui.components.TextButton(
        text = translated("oneconfig.themes.custom.paste", "Paste code"),
        icon = "clipboard",
        onClick = {
            notice.value = pastedThemeNotice()
        },
        size = ControlSize.Compact,
    )
}
