/*
 * Composable helpers for the custom theme card and its "start from" button. They draw a spec
 * preview or an empty placeholder, offer a dropdown over the saved specs, and show a start-from
 * button while fewer than eight specs exist. A paste button appears only when no custom theme is
 * active. Selection and open/closed flags live in MutableState holders owned by the caller, so
 * these helpers only read and write them.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Ref
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.sound.UiSoundEvent
import org.melmevik.oneconfig.internal.ui.sound.UiSounds
import org.melmevik.oneconfig.internal.ui.themes.CustomThemeSpec
import org.melmevik.oneconfig.internal.ui.themes.UITheme
import org.melmevik.oneconfig.internal.ui.themes.getPreviewAsset

/**
 * Start-from previews use 240 by 135, a 16:9 ratio.
 */
private val StartFromPreviewWidth = 240.dp

private val StartFromPreviewHeight = 135.dp

private fun customCopyNameFormat(copyIndex: Ref.IntRef, baseName: String): String {
    // An index of 1 gives an unnumbered name. Any other value is passed as the %d argument, so
    // base "Dark" with index 3 gives "Dark copy #3" under the shown format.
    val format =
        if (copyIndex.element == 1) translated("oneconfig.themes.custom.copy_name", "%s copy", baseName)
        else translated("oneconfig.themes.custom.copy_name_numbered", "%s copy #%d", baseName, copyIndex.element)
    return format
}

@Composable
private fun customThemeCardPreview(shown: CustomThemeSpec?) {
    // A null spec still gets a placeholder of the same size.
    if (shown != null) {
        CustomThemePreview(
            spec = shown,
            modifier = Modifier.size(themePreviewWidth, themePreviewHeight)
        )
    } else {
        EmptyCustomPreview(modifier = Modifier.size(themePreviewWidth, themePreviewHeight))
    }
}

@Composable
private fun customThemeCardBody(
    shown: CustomThemeSpec?,
    specs: List<CustomThemeSpec>,
    pickedIdDelegate: MutableState<String?>,
    active: CustomThemeSpec?,
    onPaste: () -> Unit,
    startOpenDelegate: MutableState<Boolean>
) {
    if (shown != null) {
        ThemeDropdown(
            options = specs,
            selected = shown,
            labelOf = { it.name },
            onSelect = { picked ->
                pickedIdDelegate.value = picked.id
                if (active != null) {
                    activateCustom(spec = picked)
                } else {
                    UiSounds.play(UiSoundEvent.CLICK)
                }
            }
        )
    }
    // With 7 specs the button shows; at 8 it is hidden.
    if (specs.size < 8) {
        // Delegating to the caller's state makes writes in onOpenChange persist across
        // recompositions.
        var startOpen by startOpenDelegate
        StartFromButton(
            open = startOpen,
            onOpenChange = { startOpen = it }
        )
    }
    if (active == null) {
        SquareControlButton(
            icon = "clipboard",
            tooltip = translated("oneconfig.themes.tooltip.custom_paste", "Add a theme from a code"),
            onClick = onPaste
        )
    }
}

@Composable
private fun customThemeCardUpdate(modifier: Modifier, onPaste: () -> Unit) {
    CustomThemeCard(
        onPaste = onPaste,
        modifier = modifier
    )
}

@Composable
private fun startFromButtonImage(source: UITheme) {
    // The SVG path is built from the asset name that getPreviewAsset returns for the source theme.
    val assetPath = "/assets/oneconfig/images/" + getPreviewAsset(source = source) + ".svg"
    Image(
        painter = painterResource(assetPath),
        contentDescription = null,
        modifier = Modifier.size(StartFromPreviewWidth, StartFromPreviewHeight)
    )
}

@Composable
private fun startFromButtonPreview(spec: CustomThemeSpec) {
    CustomThemePreview(
        spec = spec,
        modifier = Modifier.size(StartFromPreviewWidth, StartFromPreviewHeight)
    )
}
