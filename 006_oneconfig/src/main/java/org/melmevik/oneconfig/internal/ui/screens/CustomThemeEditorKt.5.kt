package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Ref
import org.melmevik.oneconfig.api.ui.v1.components.ControlSize
import org.melmevik.oneconfig.api.ui.v1.components.IconButton
import org.melmevik.oneconfig.api.ui.v1.components.IconButtonStyle
import org.melmevik.oneconfig.api.ui.v1.components.TooltipPlacement
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.CustomThemeSpec
import org.melmevik.oneconfig.internal.ui.themes.UITheme
import org.melmevik.oneconfig.internal.ui.themes.previewAsset

private val StartFromPreviewWidth: Dp = 120.dp
private val StartFromPreviewHeight: Dp = 68.dp

/** The first copy of a theme gets a plain "copy" suffix, later ones are numbered. */
private fun formatCopyName(n: Ref.IntRef, base: String): String =
    if (n.element == 1) {
        translated("oneconfig.themes.custom.copy_name", "%s copy", base)
    } else {
        // For base "Dark" and n = 3 this gives "Dark copy #3". For n = 1 the branch above gives
        // "Dark copy".
        translated("oneconfig.themes.custom.copy_name_numbered", "%s copy #%d", base, n.element)
    }

/** Thumbnail of the custom theme card: the shown theme, or an empty placeholder when there is none. */
@Composable
private fun CustomThemeCardPreview(shown: CustomThemeSpec?) {
    if (shown != null) {
        CustomThemePreview(shown, Modifier.size(ThemePreviewWidth, ThemePreviewHeight))
    } else {
        // The placeholder uses the same size as the real preview, so the card layout stays the
        // same either way.
        EmptyCustomPreview(Modifier.size(ThemePreviewWidth, ThemePreviewHeight))
    }
}

/** Controls of the custom theme card: theme picker, "Start from" button and paste button. */
@Composable
private fun CustomThemeCardActions(
    shown: CustomThemeSpec?,
    specs: List<CustomThemeSpec>,
    pickedId: MutableState<String>,
    active: CustomThemeSpec?,
    onNotice: (EditorNotice) -> Unit,
    startOpen: MutableState<Boolean>,
) {
    // With no shown theme (for example an empty spec list) there is no picker at all.
    if (shown != null) {
        ThemeSelect(specs, shown, { it.name }) { spec ->
            pickedId.value = spec.id
            // Picking another theme while a custom one is active switches to it right away
            if (active != null) {
                activateCustom(spec)
            }
        }
    }
    // The "Start from" button is offered only while there are fewer than 8 custom themes. At 8 or
    // more it is hidden.
    if (specs.size < 8) {
        StartFromButton(startOpen.value, { startOpen.value = it })
    }
    // The paste button appears only while no custom theme is active.
    if (active == null) {
        IconButton(
            "clipboard",
            translated("oneconfig.themes.tooltip.custom_paste", "Add a theme from a code"),
            { onNotice(pastedThemeNotice()) },
            style = IconButtonStyle.Framed,
            size = ControlSize.Compact,
            tooltipPlacement = TooltipPlacement.AboveCenter,
        )
    }
}

@Composable
private fun StartFromBuiltInPreview(source: UITheme) {
    StartFromPreview(source.previewAsset)
}

@Composable
private fun StartFromCustomPreview(spec: CustomThemeSpec) {
    CustomThemePreview(spec, Modifier.size(StartFromPreviewWidth, StartFromPreviewHeight))
}

/** Dashed rounded border drawn for the empty custom theme preview. */
private fun DrawScope.drawEmptyPreviewBorder(theme: UITheme) {
    val radius = 8.dp.toPx()
    // The stroke is centred on the bounds, so half of its 1.5dp width falls outside them. Dashes
    // are 6dp drawn and 4dp skipped.
    drawRoundRect(
        color = theme.borderColor,
        cornerRadius = CornerRadius(radius, radius),
        style = Stroke(
            width = 1.5.dp.toPx(),
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(6.dp.toPx(), 4.dp.toPx())),
        ),
    )
}
