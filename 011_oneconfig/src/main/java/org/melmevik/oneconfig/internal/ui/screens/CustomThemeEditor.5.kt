package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.components.ControlSize
import org.melmevik.design.ui.components.IconButton
import org.melmevik.design.ui.components.IconButtonStyle
import org.melmevik.design.ui.components.TooltipPlacement
import org.melmevik.design.ui.internal.themes.UITheme
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.previewAsset
import org.melmevik.oneconfig.internal.ui.themes.CustomThemeSpec

/** Builds the localized name for a copy of a theme; every copy after the first is numbered. */
private fun customCopyNameFormat(attempt: Int, baseName: String): String = if (attempt == 1) translated(
    "oneconfig.themes.custom.copy_name",
    "%s copy",
    baseName,
) else translated(
    "oneconfig.themes.custom.copy_name_numbered",
    "%s copy #%d",
    baseName,
    attempt,
)

/**
 * The preview width works out to 131.dp.
 */
private val StartFromPreviewWidth = (83 + 48).dp

/**
 * The preview height works out to 116.dp.
 */
private val StartFromPreviewHeight = (68 + 48).dp

/**
 * Shows an empty placeholder at the same size when no custom theme exists, so the card layout does
 * not shift.
 */
@Composable
private fun cardPreview(shown: CustomThemeSpec?) = if (shown != null) CustomThemePreview(
    spec = shown,
    modifier = Modifier.size(themePreviewWidth, themePreviewHeight),
) else EmptyCustomPreview(Modifier.size(themePreviewWidth, themePreviewHeight))

@Composable
private fun cardContent(
    shown: CustomThemeSpec?,
    specs: List<CustomThemeSpec>,
    pickedId: MutableState<String?>,
    active: CustomThemeSpec?,
    onNotice: (EditorNotice) -> Unit,
    startOpen: MutableState<Boolean>,
) {
    if (shown != null) {
        // Remembered with no keys, so ThemeSelect gets the same lambda on every recomposition.
        val nameOf = remember { { spec: CustomThemeSpec -> spec.name } }
        // Keyed on active so the lambda never acts on a stale active theme after it changes.
        val pick = remember(pickedId, active) {
            { spec: CustomThemeSpec ->
                pickedId.value = spec.id
                // A pick only switches the applied theme when a custom theme is already active;
                // otherwise it only changes the selection.
                if (active != null) activateCustom(spec)
            }
        }
        ThemeSelect(specs, shown, nameOf, pick)
    }
    // Starting a new custom theme is only offered while fewer than 8 exist.
    if (specs.size < 8) StartFromButton(
        open = startOpen.value,
        onOpenChange = remember { { open: Boolean -> startOpen.value = open } },
    )
    // Pasting a theme from a code is offered only while no custom theme is active.
    if (active == null) {
        IconButton(
            icon = "clipboard",
            tooltip = translated("oneconfig.themes.tooltip.custom_paste", "Add a theme from a code"),
            onClick = remember(onNotice) { { onNotice(pastedThemeNotice()) } },
            style = IconButtonStyle.Framed,
            size = ControlSize.Compact,
            tooltipPlacement = TooltipPlacement.AboveCenter,
        )
    }
}

/** "Start from" preview of a built-in theme, shown through its preview asset. */
@Composable
private fun StartFromThemePreview(source: UITheme) = StartFromPreview(source.previewAsset)

/** "Start from" preview of an existing custom theme. */
@Composable
private fun StartFromCustomPreview(spec: CustomThemeSpec) = CustomThemePreview(
    spec,
    Modifier.size(StartFromPreviewWidth, StartFromPreviewHeight),
)

/** Dashed rounded border drawn around the empty custom theme preview. */
private fun DrawScope.drawEmptyPreviewBorder(theme: UITheme) {
    // Dp values are converted with the current density, so the corners and dashes scale with the
    // screen.
    val radius = 8.dp.toPx()
    drawRoundRect(
        color = theme.borderColor,
        cornerRadius = CornerRadius(radius),
        style = Stroke(
            width = 1.5.dp.toPx(),
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(6.dp.toPx(), 4.dp.toPx())),
        ),
    )
}
