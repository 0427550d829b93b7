package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.unit.dp
import org.melmevik.oneconfig.api.ui.v1.components.Confirm
import org.melmevik.oneconfig.api.ui.v1.components.ControlSize
import org.melmevik.oneconfig.api.ui.v1.components.MenuAction
import org.melmevik.oneconfig.api.ui.v1.components.MenuEntry
import org.melmevik.oneconfig.api.ui.v1.components.MenuSeparator
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.CustomBase
import org.melmevik.oneconfig.internal.ui.themes.CustomCorners
import org.melmevik.oneconfig.internal.ui.themes.CustomFont
import org.melmevik.oneconfig.internal.ui.themes.CustomThemeSpec
import org.melmevik.oneconfig.internal.ui.themes.CustomThemes
import org.melmevik.oneconfig.internal.ui.themes.ThemeRegistry
import org.melmevik.oneconfig.internal.ui.themes.UITheme
import org.melmevik.oneconfig.internal.ui.themes.contrastRatio
import org.melmevik.oneconfig.internal.ui.themes.customSpec
import org.melmevik.oneconfig.internal.ui.themes.isCustom
import org.melmevik.oneconfig.utils.v1.ClipboardHelper

// Minimum contrast ratios for text and for secondary elements.
private const val TEXT_CONTRAST = 4.5f
private const val SECONDARY_CONTRAST = 3.0f

private val EditorLabelWidth = 110.dp

private val EditorControlHeight = ControlSize.Compact.height

private val EditorFieldWidth = 320.dp

private val EditorGap = 8.dp

private val StartFromPreviewWidth = 42.dp

private val StartFromPreviewHeight = 27.dp

// Matches the " copy" or " copy #n" suffix at the end of a copied theme's name.
private val CopySuffix = Regex(""" copy(?: #\d+)?$""")

/** Which preset shapes `theme` edits from. */
private fun baseOf(theme: UITheme): CustomBase = theme.customSpec?.base
    ?: when {
        // Glass is checked before Minecraft style, so a theme with both counts as POLYGLASS.
        theme.liquidGlass -> CustomBase.POLYGLASS
        theme.isMinecraftStyle -> CustomBase.MINECRAFT
        else -> CustomBase.POLYFROSTED
    }

/** The registry theme a custom spec renders as, or its own rendering when it isn't registered. */
private fun customTheme(spec: CustomThemeSpec): UITheme =
    ThemeRegistry.registry.firstOrNull { it.previewImage == spec.themeId } ?: spec.toUITheme()

private fun activateCustom(spec: CustomThemeSpec) {
    // Activates the registered instance when one matches, so the active theme is the one the
    // registry holds.
    ThemeRegistry.activate(customTheme(spec))
}

/**
 * The name a copy of `source` starts out as: " copy", numbered up while that would collide,
 * clipped to 24 characters. Past nine tries it falls back to a shortened root and a number.
 */
fun customCopyName(source: String): String {
    // Strips an existing " copy" or " copy #n" so copies of copies don't stack suffixes. "Dark
    // copy #3" gives root "Dark". A name that is only the suffix keeps itself as the root.
    val root = source.replace(CopySuffix, "").ifBlank { source }
    // These are the names in use at call time, so a clash is judged only against saved custom
    // themes.
    val taken = CustomThemes.specs.mapTo(HashSet(), CustomThemeSpec::name)
    var n = 1
    while (true) {
        var base = root
        var candidate = if (n == 1) "$base copy" else "$base copy #$n"
        // Trims the root, never the suffix, until the whole name fits in 24 characters. For
        // example, a 22-character root plus " copy" is 27, so three characters are dropped.
        // `trimEnd` keeps a cut from leaving a double space before " copy".
        while (candidate.length > 24 && base.isNotEmpty()) {
            base = base.dropLast(1).trimEnd()
            candidate = if (n == 1) "$base copy" else "$base copy #$n"
        }
        if (candidate !in taken) return candidate
        // The fallback at n = 10 is returned without checking `taken`.
        if (++n > 9) return "${root.take(20)} #$n"
    }
}

/**
 * Copies `source` into a new custom theme and activates it. False when the copy couldn't be
 * created.
 */
fun createCustomFrom(source: UITheme): Boolean {
    val spec = CustomThemes.createFrom(source, customCopyName(source.customSpec?.name ?: source.name))
        ?: return false
    activateCustom(spec)
    return true
}

/**
 * Imports a copy of `spec` under a copy name and activates it.
 * Returns null on success, the message to show on failure.
 */
private fun duplicateCustom(spec: CustomThemeSpec): EditorNotice? {
    // The copy goes through an encode and import round trip so it gets its own identity. A null
    // import is reported as the slots being full.
    val copy = CustomThemes.import_(spec.encode())
        ?: return EditorNotice.Message(fullMessage())
    val named = copy.copy(name = customCopyName(spec.name))
    // The rename is saved before activation so the activated theme carries the new name.
    CustomThemes.update(named)
    activateCustom(named)
    return null
}

/** Copies `spec`'s export code to the clipboard and returns the notice to show. */
internal fun copyCodeNotice(spec: CustomThemeSpec): EditorNotice =
    if (ClipboardHelper.setString(spec.encode())) {
        EditorNotice.Message(translated("oneconfig.themes.custom.copied", "Code copied"))
    } else {
        EditorNotice.Message(translated("oneconfig.themes.custom.copy_failed", "Couldn't reach the clipboard"))
    }

/**
 * Removes `spec`, stepping over to a built-in when it's the theme in use: the closest one in
 * shape when there is one, the first built-in otherwise.
 */
private fun deleteCustom(spec: CustomThemeSpec) {
    // The fallback is activated before removal so the active theme never refers to a removed spec.
    // If no built-in exists, the active theme is left as it is.
    if (ThemeRegistry.activeTheme?.customSpec?.id == spec.id) {
        val fallback = ThemeRegistry.registry
            .firstOrNull { !it.isCustom && baseOf(it) == spec.base && it.isLight == spec.light }
            ?: ThemeRegistry.registry.firstOrNull { !it.isCustom }
        if (fallback != null) ThemeRegistry.activate(fallback)
    }
    CustomThemes.remove(spec.id)
}

/** Asks before removing a custom theme, naming it in the title. */
private fun askDeleteCustom(spec: CustomThemeSpec) {
    Confirm.ask(
        translated("oneconfig.themes.custom.delete_title", "Delete \"%s\"?", spec.name),
        translated("oneconfig.themes.custom.delete_text", "This custom theme will be gone for good. Copy its code first if you want to keep it."),
        translated("oneconfig.themes.custom.delete", "Delete"),
        { deleteCustom(spec) },
        icon = "trash",
    )
}

/**
 * The menu for one custom theme: activate, edit, duplicate, copy code and delete. Activate is
 * disabled for the active theme, Duplicate when all eight custom slots are taken.
 */
private fun customThemeMenu(
    spec: CustomThemeSpec,
    active: Boolean,
    onNotice: (EditorNotice) -> Unit,
): List<MenuEntry> {
    // Eight is the cap on custom themes; at or past it, Duplicate is disabled.
    val full = CustomThemes.specs.size >= 8
    return listOf(
        MenuAction(
            translated("oneconfig.themes.menu.activate", "Activate"),
            { activateCustom(spec) },
            icon = "check-circle",
            enabled = !active,
        ),
        MenuAction(
            translated("oneconfig.themes.menu.edit", "Edit"),
            { if (!active) activateCustom(spec) },
            icon = "paintbrush",
        ),
        MenuAction(
            translated("oneconfig.themes.custom.duplicate", "Duplicate"),
            { duplicateCustom(spec)?.let { onNotice(it) } },
            icon = "copy-plus",
            enabled = !full,
            disabledReason = if (full) fullMessage() else null,
        ),
        MenuAction(
            translated("oneconfig.themes.custom.copy", "Copy code"),
            { onNotice(copyCodeNotice(spec)) },
            icon = "copy",
        ),
        MenuSeparator,
        MenuAction(
            translated("oneconfig.themes.custom.delete", "Delete"),
            { askDeleteCustom(spec) },
            icon = "trash",
            destructive = true,
        ),
    )
}

/** The editor's localized, user-facing words for each thing the data can say. */
internal fun baseLabel(base: CustomBase): String = when (base) {
    CustomBase.POLYFROSTED -> translated("oneconfig.themes.custom.base.polyfrosted", "Polyfrosted")
    CustomBase.POLYGLASS -> translated("oneconfig.themes.custom.base.polyglass", "PolyGlass")
    CustomBase.MINECRAFT -> translated("oneconfig.themes.custom.base.minecraft", "Minecraft")
}

internal fun cornersLabel(corners: CustomCorners): String = when (corners) {
    CustomCorners.ROUNDED -> translated("oneconfig.themes.custom.corners.rounded", "Rounded")
    CustomCorners.SOFT -> translated("oneconfig.themes.custom.corners.soft", "Soft")
    CustomCorners.SQUARE -> translated("oneconfig.themes.custom.corners.square", "Square")
}

internal fun fontLabel(font: CustomFont): String = when (font) {
    CustomFont.POPPINS -> translated("oneconfig.themes.custom.font.poppins", "Poppins")
    CustomFont.MINECRAFT -> translated("oneconfig.themes.custom.font.minecraft", "Minecraft")
}

/** Steps `color` toward whichever pole reads better over `background` until it clears `target`. */
internal fun fixContrast(color: Color, background: Color, target: Float): Color {
    // Pick the pole that reads better over the background.
    val pole = if (contrastRatio(Color.White, background) >= contrastRatio(Color.Black, background)) {
        Color.White
    } else {
        Color.Black
    }

    var result = color
    var t = 0f
    // Each pass moves 5% further toward the pole, so at most about twenty passes run. When the
    // target can't be reached, the result ends at the pole itself; when `color` already clears it,
    // it comes back unchanged.
    while (t < 1f && contrastRatio(result, background) < target) {
        t += 0.05f
        // Lerp always starts from the original `color`, not from the last step. Float sums of 0.05
        // can overshoot 1, so `t` is clamped.
        result = lerp(color, pole, t.coerceAtMost(1f))
    }
    return result
}
