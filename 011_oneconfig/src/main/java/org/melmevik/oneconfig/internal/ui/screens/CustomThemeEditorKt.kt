package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Ref
import kotlin.text.Regex
import org.melmevik.design.ui.components.Confirm
import org.melmevik.design.ui.components.ControlSize
import org.melmevik.design.ui.components.MenuAction
import org.melmevik.design.ui.components.MenuEntry
import org.melmevik.design.ui.components.MenuSeparator
import org.melmevik.design.ui.internal.themes.UITheme
import org.melmevik.design.ui.internal.themes.contrastRatio
import org.melmevik.design.ui.internal.themes.isCustom
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.CustomBase
import org.melmevik.oneconfig.internal.ui.themes.CustomCorners
import org.melmevik.oneconfig.internal.ui.themes.CustomFont
import org.melmevik.oneconfig.internal.ui.themes.CustomThemeSpec
import org.melmevik.oneconfig.internal.ui.themes.CustomThemes
import org.melmevik.oneconfig.internal.ui.themes.ThemeRegistry
import org.melmevik.oneconfig.internal.ui.themes.getCustomSpec
import org.melmevik.oneconfig.utils.v1.ClipboardHelper

/**
 * WCAG AA minimums: 4.5:1 for text and 3:1 for secondary content.
 */
private const val TEXT_CONTRAST = 4.5f
private const val SECONDARY_CONTRAST = 3f

private val EditorLabelWidth = 110.dp
private val EditorControlHeight = ControlSize.Compact.height
private val EditorFieldWidth = 320.dp
private val EditorGap = 8.dp
private val StartFromPreviewWidth = 42.dp
private val StartFromPreviewHeight = 27.dp

private fun baseOf(theme: UITheme): CustomBase = getCustomSpec(theme)?.base
    ?: when {
        // A theme that is both PolyGlass and Minecraft-style maps to POLYGLASS because that check
        // comes first.
        theme.isPolyGlass -> CustomBase.POLYGLASS
        theme.isMinecraftStyle -> CustomBase.MINECRAFT
        else -> CustomBase.POLYFROSTED
    }

private fun customTheme(spec: CustomThemeSpec): UITheme =
    ThemeRegistry.registry.firstOrNull { it.previewImage == spec.themeId } ?: spec.toUITheme()

private fun activateCustom(spec: CustomThemeSpec) {
    ThemeRegistry.activate(customTheme(spec))
}

private val CopySuffix = Regex(" copy(?: #\\d+)?$")

fun customCopyName(source: String): String {
    // Strips a trailing " copy" or " copy #N" so copies of copies don't stack suffixes; if
    // stripping leaves a blank name, the source is kept as is.
    val root = source.replace(CopySuffix, "").ifBlank { source }
    val taken = CustomThemes.specs.mapTo(HashSet()) { it.name }
    val n = Ref.IntRef()
    n.element = 1
    // Tries numbers 1 to 9 and returns the first formatted name not already used by a stored
    // theme.
    do {
        var base = root
        var candidate = customCopyNameFormat(n, base)
        // Shorten the base until the formatted name fits in 24 characters.
        while (candidate.length > 24 && base.isNotEmpty()) {
            base = base.dropLast(1).trimEnd()
            candidate = customCopyNameFormat(n, base)
        }
        if (candidate !in taken) return candidate
        n.element++
    } while (n.element <= 9)
    // Reached with n = 10; 20 characters plus " #10" gives at most 24, the same limit the loop
    // enforces.
    return root.take(20) + " #" + n.element
}

fun createCustomFrom(source: UITheme): Boolean {
    val spec = CustomThemes.createFrom(source, customCopyName(getCustomSpec(source)?.name ?: source.name))
        ?: return false
    activateCustom(spec)
    return true
}

private fun duplicateCustom(spec: CustomThemeSpec): EditorNotice? {
    // A null import is reported as the theme list being full; a null return means success.
    val copy = CustomThemes.import(spec.encode()) ?: return EditorNotice.Message(fullMessage())
    // The imported copy keeps the source's name until it is renamed here and stored.
    val named = copy.copy(name = customCopyName(spec.name))
    CustomThemes.update(named)
    activateCustom(named)
    return null
}

private fun copyCodeNotice(spec: CustomThemeSpec): EditorNotice =
    if (ClipboardHelper.setString(spec.encode())) {
        EditorNotice.Message(translated("oneconfig.themes.custom.copied", "Code copied"))
    } else {
        EditorNotice.Message(translated("oneconfig.themes.custom.copy_failed", "Couldn't reach the clipboard"))
    }

private fun deleteCustom(spec: CustomThemeSpec) {
    // The fallback is activated before the spec is removed, so the active theme never points at a
    // deleted spec. If no built-in theme exists, the active theme is left as is.
    if (ThemeRegistry.activeTheme?.let(::getCustomSpec)?.id == spec.id) {
        // Prefers a built-in theme with the same base and light/dark mode, then any built-in one.
        val fallback = ThemeRegistry.registry.firstOrNull {
            !it.isCustom() && baseOf(it) == spec.base && it.isLight == spec.light
        } ?: ThemeRegistry.registry.firstOrNull { !it.isCustom() }
        fallback?.let(ThemeRegistry::activate)
    }
    CustomThemes.remove(spec.id)
}

private fun askDeleteCustom(spec: CustomThemeSpec) {
    Confirm.ask(
        title = translated("oneconfig.themes.custom.delete_title", "Delete \"%s\"?", spec.name),
        text = translated(
            "oneconfig.themes.custom.delete_text",
            "This custom theme will be gone for good. Copy its code first if you want to keep it.",
        ),
        destructiveLabel = translated("oneconfig.themes.custom.delete", "Delete"),
        onConfirm = { deleteCustom(spec) },
        iconId = "trash",
    )
}

private fun customThemeMenu(
    spec: CustomThemeSpec,
    active: Boolean,
    onNotice: (EditorNotice) -> Unit,
): List<MenuEntry> {
    // Eight stored custom themes disables Duplicate.
    val full = CustomThemes.specs.size >= 8
    return listOf(
        MenuAction(
            translated("oneconfig.themes.menu.activate", "Activate"),
            { activateCustom(spec) },
            iconId = "check-circle",
            enabled = !active,
        ),
        MenuAction(
            translated("oneconfig.themes.menu.edit", "Edit"),
            { if (!active) activateCustom(spec) },
            iconId = "paintbrush",
        ),
        MenuAction(
            translated("oneconfig.themes.custom.duplicate", "Duplicate"),
            { duplicateCustom(spec)?.let(onNotice) },
            iconId = "copy-plus",
            enabled = !full,
            disabledReason = if (full) fullMessage() else null,
        ),
        MenuAction(
            translated("oneconfig.themes.custom.copy", "Copy code"),
            { onNotice(copyCodeNotice(spec)) },
            iconId = "copy",
        ),
        MenuSeparator,
        MenuAction(
            translated("oneconfig.themes.custom.delete", "Delete"),
            { askDeleteCustom(spec) },
            iconId = "trash",
            destructive = true,
        ),
    )
}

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

private fun fontLabel(font: CustomFont): String = when (font) {
    CustomFont.POPPINS -> translated("oneconfig.themes.custom.font.poppins", "Poppins")
    CustomFont.MINECRAFT -> translated("oneconfig.themes.custom.font.minecraft", "Minecraft")
}

internal fun textFontLabel(choice: TextFontChoice): String = when (choice) {
    is TextFontChoice.Builtin -> fontLabel(choice.font)
    is TextFontChoice.Family -> choice.name
}

private fun updateLatest(id: String, change: (CustomThemeSpec) -> CustomThemeSpec) {
    // Reads the current stored spec by id, so the change never applies to a stale copy. It does
    // nothing if the id is gone or the result is unchanged.
    val spec = CustomThemes.specs.firstOrNull { it.id == id } ?: return
    val next = change(spec)
    if (next != spec) CustomThemes.update(next)
}

// Blends the color toward white or black, whichever contrasts more with the background,
// in steps of 0.05 until the target ratio is reached.
private fun fixContrast(color: Color, background: Color, target: Float): Color {
    val toward = if (contrastRatio(Color.White, background) >= contrastRatio(Color.Black, background)) {
        Color.White
    } else {
        Color.Black
    }
    var lifted = color
    var amount = 0f
    // If the color already meets the target, it is returned unchanged. Otherwise it stops after
    // about 20 steps at the full white or black, even if the target is still not met.
    while (amount < 1f && contrastRatio(lifted, background) < target) {
        amount += 0.05f
        // The clamp keeps the blend from going past the target color when float error pushes the
        // sum just over 1.
        lifted = lerp(color, toward, amount.coerceAtMost(1f))
    }
    return lifted
}
