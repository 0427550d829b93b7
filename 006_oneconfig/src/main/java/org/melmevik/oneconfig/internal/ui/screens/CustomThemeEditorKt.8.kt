/*
 * Composable controls for a custom theme editor, each showing one setting of a CustomThemeSpec and
 * reporting edits through onChanged. Edits never change the spec in place: each handler copies the
 * spec with one field replaced and calls onChanged only when that field differs. The caller owns
 * the state and must pass the new spec back in before the controls show the change.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import org.melmevik.oneconfig.api.ui.v1.components.ControlSize
import org.melmevik.oneconfig.api.ui.v1.components.SegmentedChips
import org.melmevik.oneconfig.api.ui.v1.components.Slider
import org.melmevik.oneconfig.api.ui.v1.components.TextButton
import org.melmevik.oneconfig.internal.ui.components.Text
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.CustomCorners
import org.melmevik.oneconfig.internal.ui.themes.CustomFont
import org.melmevik.oneconfig.internal.ui.themes.CustomThemeSpec
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.UITheme

/**
 * Row height for the glass slider. It comes from the Compact size that the chips and the button
 * also use.
 */
private val EditorControlHeight = ControlSize.Compact.height

/**
 * Fixed width for the glass slider.
 */
private val EditorFieldWidth = 320.dp

@Composable
private fun customThemeEditorCorners(spec: CustomThemeSpec, onChanged: (CustomThemeSpec) -> Unit) {
    // Reselecting the chip that is already selected gives no spec update.
    fun onCornersChanged(corners: CustomCorners) {
        if (corners != spec.corners) onChanged(spec.copy(corners = corners))
    }

    // Keyed on spec, so the lambda is rebuilt when the spec changes. A lambda kept across changes
    // would capture the old spec and copy stale fields into the update.
    val onCornersChange = remember(spec) {
        { corners: CustomCorners ->
            onCornersChanged(
                corners
            )
        }
    }

    SegmentedChips(
        items = CustomCorners.entries,
        selected = spec.corners,
        onSelected = onCornersChange,
        itemLabel = { it.displayName },
        controlSize = ControlSize.Compact,
    )
}

@Composable
private fun customThemeEditorFont(spec: CustomThemeSpec, onChanged: (CustomThemeSpec) -> Unit) {
    fun onFontChanged(font: CustomFont) {
        if (font != spec.font) onChanged(spec.copy(font = font))
    }

    // The same per-spec caching as the corner picker, so the font update copies the current spec.
    val onFontChange = remember(spec) {
        { font: CustomFont
            ->
            onFontChanged(
                font
            )
        }
    }

    SegmentedChips(
        items = CustomFont.entries,
        selected = spec.font,
        onSelected = onFontChange,
        itemLabel = { it.displayName },
        controlSize = ControlSize.Compact,
    )
}

@Composable
private fun customThemeEditorGlass(
    spec: CustomThemeSpec,
    theme: UITheme,
    onChanged: (CustomThemeSpec) -> Unit,
) {
    fun onGlassChanged(value: Float) {
        // The slider value is rounded to a whole percent before it is compared. For example, 42.6
        // becomes 43, so a drag within the same integer triggers no update.
        val percent = value.roundToInt()
        if (percent != spec.glass) onChanged(spec.copy(glass = percent))
    }

    Row(
        modifier = Modifier.height(EditorControlHeight),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The value shown comes from spec. The slider moves only after the caller feeds back the
        // updated spec.
        Slider(
            value = spec.glass.toFloat(),
            onValueChange = remember(spec) {
                { value: Float ->
                    onGlassChanged(
                        value
                    )
                }
            },
            modifier = Modifier.width(EditorFieldWidth),
            valueRange = 0f..100f,
            step = 1f,
            controlSize = ControlSize.Regular,
        )
        // Color comes from the theme parameter, but font size comes from LocalTheme's label
        // typography.
        Text(text = "${spec.glass}%", color = theme.textColor, fontSize = LocalTheme.current.typography.label.fontSize)
    }
}

@Composable
private fun copyCodeButton(noticeState: MutableState<EditorNotice?>, spec: CustomThemeSpec) {
    // A click stores copyCodeNotice(spec) in noticeState. The handler is remembered for each
    // noticeState and spec pair, so it uses the current spec.
    TextButton(
        text = translated("oneconfig.themes.custom.copy", "Copy code"),
        textKey = "copy",
        onClick = remember(noticeState, spec) { { noticeState.value = copyCodeNotice(spec) } },
        controlSize = ControlSize.Compact,
    )
}
