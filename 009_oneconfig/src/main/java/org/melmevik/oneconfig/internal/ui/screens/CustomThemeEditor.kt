package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.CustomBase
import org.melmevik.oneconfig.internal.ui.themes.CustomCorners
import org.melmevik.oneconfig.internal.ui.themes.CustomThemeSpec
import org.melmevik.oneconfig.internal.ui.themes.CustomThemes
import org.melmevik.oneconfig.internal.ui.themes.LocalTheme
import org.melmevik.oneconfig.internal.ui.themes.ThemeRegistry
import org.melmevik.oneconfig.internal.ui.themes.UITheme
import org.melmevik.oneconfig.internal.ui.themes.contrastRatio
import org.melmevik.oneconfig.internal.ui.themes.getCustomSpec

/** Minimum readable text contrast (WCAG AA). */
private const val TEXT_CONTRAST = 4.5f

private const val SECONDARY_CONTRAST = 3f

private val EditorLabelWidth = 110.dp
private val EditorControlHeight = 30.dp
private val EditorFieldWidth = 320.dp
private val EditorGap = 8.dp
private val DangerColor = Color(0xFFE35B5B)
private val StartFromPreviewWidth = 42.dp
private val StartFromPreviewHeight = 27.dp

/** Matches a trailing " copy" or " copy #N" added by [customCopyName]. */
private val CopySuffix = Regex(" copy(?: #\\d+)?$")

private fun baseOf(theme: UITheme): CustomBase =
    theme.getCustomSpec()?.base ?: when {
        // A spec's base wins. Otherwise liquidGlass is checked first, so a theme with both flags
        // maps to POLYGLASS.
        theme.liquidGlass -> CustomBase.POLYGLASS
        theme.isMinecraftStyle -> CustomBase.MINECRAFT
        else -> CustomBase.POLYFROSTED
    }

/** The live registered theme a spec maps to (falls back to the spec's own theme). */
private fun CustomThemeSpec.customTheme(): UITheme =
    ThemeRegistry.registry.firstOrNull { it.previewImage == themeId } ?: toUITheme()

/** Re-apply a spec's live theme. */
private fun CustomThemeSpec.activateCustom() {
    ThemeRegistry.activate(customTheme())
}

/**
 * A free name for a copy of [source]: "<root> copy", then "<root> copy #2" up to "#9", with the
 * root shortened so the name stays within 24 characters.
 */
fun customCopyName(source: String): String {
    // Strips an existing copy suffix so copying "Dark copy #3" gives "Dark copy", not "Dark copy
    // #3 copy". A source that is only the suffix is kept as is.
    val root = CopySuffix.replace(source, "").ifBlank { source }
    val taken = CustomThemes.specs.mapTo(HashSet()) { it.name }
    var n = 1
    fun format(b: String) = if (n == 1) "$b copy" else "$b copy #$n"
    do {
        var base = root
        var name = format(base)
        // Trims root one character at a time until the name fits, e.g. a 30-character root with n
        // = 1 keeps 19 characters plus " copy" for 24.
        while (name.length > 24 && base.isNotEmpty()) {
            base = base.dropLast(1).trimEnd()
            name = format(base)
        }
        if (name !in taken) return name
        n++
    } while (n <= 9)
    // After nine taken names n is 10, so this returns the first 20 characters of root plus " #10"
    // without checking it against the taken names.
    return "${root.take(20)} #$n"
}

/**
 * Make an editable copy of [source] and activate the copy (named "<base> copy").
 * Returns false when the copy could not be created.
 */
fun createCustomFrom(source: UITheme): Boolean {
    // A custom theme's own name is used as the root for its copy.
    val name = source.getCustomSpec()?.name ?: source.name
    // When creation fails, nothing is activated.
    val spec = CustomThemes.createFrom(source, customCopyName(name)) ?: return false
    spec.activateCustom()
    return true
}

private fun baseLabel(base: CustomBase): String = when (base) {
    CustomBase.POLYFROSTED -> translated("oneconfig.themes.custom.base.polyfrosted", "Polyfrosted")
    CustomBase.POLYGLASS -> translated("oneconfig.themes.custom.base.polyglass", "PolyGlass")
    CustomBase.MINECRAFT -> translated("oneconfig.themes.custom.base.minecraft", "Minecraft")
}

private fun cornersLabel(corners: CustomCorners): String = when (corners) {
    CustomCorners.ROUNDED -> translated("oneconfig.themes.custom.corners.rounded", "Rounded")
    CustomCorners.SOFT -> translated("oneconfig.themes.custom.corners.soft", "Soft")
    CustomCorners.SQUARE -> translated("oneconfig.themes.custom.corners.square", "Square")
}

/** Blends [color] toward white or black, whichever contrasts more with [background], until it reaches [target]. */
internal fun fixContrast(color: Color, background: Color, target: Float): Color {
    val toward = if (contrastRatio(Color.White, background) >= contrastRatio(Color.Black, background)) Color.White else Color.Black
    var fixed = color
    var t = 0f
    // At most 20 steps of 0.05. At t = 1 the result is pure white or black, which may still miss
    // target.
    while (t < 1f && contrastRatio(fixed, background) < target) {
        t += 0.05f
        // Caps t because repeated float addition can overshoot 1.
        fixed = lerp(color, toward, t.coerceAtMost(1f))
    }
    return fixed
}

/** The custom themes card: shows the active custom theme, or the picked one when none is active. */
@Composable
fun CustomThemeCard(modifier: Modifier, onPaste: () -> Unit) {
    val theme = LocalTheme.current
    val specs = CustomThemes.specs
    val active = theme.getCustomSpec()
    var pickedId by rememberSaveable { mutableStateOf(active?.id ?: specs.firstOrNull()?.id) }
    // Follow the active custom theme when it changes.
    LaunchedEffect(active?.id) {
        if (active != null) pickedId = active.id
    }
    // Falls back to the first spec when pickedId names a spec that no longer exists. This is null
    // only when there are no specs.
    val shown = active ?: specs.firstOrNull { it.id == pickedId } ?: specs.firstOrNull()
    var startOpen by remember { mutableStateOf(false) }
    ThemeCardShell(
        translated("oneconfig.themes.custom", "Custom"),
        active != null,
        modifier,
        {
            // With no spec to show, clicking opens the start picker instead.
            if (shown != null) shown.activateCustom() else startOpen = true
        },
        {
            CustomThemePreview(shown)
        },
        {
            CustomThemeCardBody(
                shown = shown,
                specs = specs,
                pickedId = pickedId,
                onPick = { pickedId = it },
                active = active,
                onPaste = onPaste,
                startOpen = startOpen,
                onStartOpen = { startOpen = it },
            )
        },
        {},
    )
}
