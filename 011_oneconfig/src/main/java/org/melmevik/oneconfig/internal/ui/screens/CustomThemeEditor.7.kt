package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.components.ArmedConfirmButton
import org.melmevik.design.ui.components.ControlSize
import org.melmevik.design.ui.components.TextButton
import org.melmevik.design.ui.components.TooltipBox
import org.melmevik.design.ui.components.TooltipPlacement
import org.melmevik.oneconfig.internal.ui.components.layout.FlexibleLayout
import org.melmevik.oneconfig.internal.ui.components.translated
import org.melmevik.oneconfig.internal.ui.themes.CustomThemeSpec

private val EditorGap = 8.dp

@Composable
private fun ColumnScope.TextFontRow(spec: CustomThemeSpec, update: (CustomThemeSpec) -> Unit) {
    // The family the theme has applied right now, so settings written
    // by hand or taken from another version show up as what they are.
    val appliedFamily = typography()[spec.textSlot]!!.specified
    val choices = textFonts(appliedFamily)
    // This match always exists: a name equal to a builtin (ignoring case) matches that builtin,
    // and any other name is added to the choices by textFonts.
    val current = choices.first { (_, name) -> name.equals(appliedFamily, ignoreCase = true) }.first
    val surface = LocalOneColours.current.surfaceContainerLow
    Surfaced(color = surface) {
        FontDropdown(
            current,
            choices,
            onSelect = { choice ->
                if (choice != current) {
                    when (choice) {
                        is TextFontChoice.Builtin -> update(spec.withBuiltinFont(choice.font))
                        is TextFontChoice.Family -> update(spec.withTextFamily(choice.name))
                    }
                }
            },
            onFamily = { family -> updateLatest(spec.id) { it.withTextFamily(family) } },
        )
    }
    // Built from the stored spec at the moment of the change, using its own text slot, not the
    // slot captured in this composition.
    TextSizeEditor(spec) { size -> updateLatest(spec.id) { it.withSizeAdjust(it.textSlot, size) } }
}

/** A text-font pick: a builtin theme font, or a font family named directly. */
private sealed interface TextFontChoice {
    data class Builtin(val font: OneFont) : TextFontChoice
    data class Family(val name: String) : TextFontChoice
}

/**
 * The font row's choices: the builtin fonts, then the installed
 * families. A current family that is not a builtin joins the list, so
 * settings written by hand keep showing what they hold.
 */
@Composable
private fun textFonts(current: String): List<Pair<TextFontChoice, String>> {
    val builtins = fontFamilies.map { (font, name) -> TextFontChoice.Builtin(font) to name }
    // Names are compared in lower case, so an installed family that differs from a builtin only in
    // case is not listed twice.
    val named = fontFamilies.values.map { it.lowercase() }.toSet()
    // Null when the current family is already a builtin, so nothing extra is added.
    val extra = current.takeIf { it.lowercase() !in named }
    val installed = installedFontFamilies().filter { it.lowercase() !in named && !it.equals(extra, ignoreCase = true) }
    return builtins + (extra?.let { listOf(TextFontChoice.Family(it) to it) } ?: listOf()) +
        installed.map { TextFontChoice.Family(it) to it }
}

@Composable
private fun ColumnScope.TextSizeEditor(
    spec: CustomThemeSpec,
    onSize: (Float) -> Unit,
) {
    val bounds = spec.sizeRange(spec.textSlot)
    // Held locally while the slider moves, so the theme is not rebuilt on
    // every step; committed into the theme once the change is finished.
    var dragging by remember(spec.textSlot) { mutableStateOf<Float?>(null) }
    // While the slider is held, its own value is shown in place of the stored size.
    val shown = dragging ?: spec.textSizeAdjust()
    ControlRow(label = translated("oneconfig.themes.custom.size", "Text size"), help = TEXT_SIZE_HELP) {
        Slider(
            value = shown.toDouble(),
            update = { dragging = it.toFloat() },
            range = bounds.start.toDouble()..bounds.endInclusive.toDouble(),
            unit = "px",
            decimals = 0,
            placeholder = "0",
            accessibilityLabel = translated("oneconfig.themes.custom.size", "Text size"),
            onCommit = {
                dragging = null
                onSize(it.toFloat())
            },
        )
    }
}

/** Put the current themes back the way they were made. */
internal fun restoreThemeLive(overrides: ThemeOverrides) = overrides.restore()

@Composable
private fun ColumnScope.ThemeNameField(
    spec: CustomThemeSpec,
    update: (CustomThemeSpec) -> Unit,
) {
    TextInput(
        text = spec.name,
        update = { update(spec.withName(it)) },
        leading = "edit",
        placeholder = translated("oneconfig.themes.custom.name_placeholder", "Name this theme"),
        accessibilityLabel = translated("oneconfig.themes.custom.name_info", "Custom theme name, rename"),
    )
}

@Composable
internal fun ColumnScope.DescribedTextField(
    label: String,
    leading: String,
    value: String,
    onChange: (String) -> Unit,
    description: String = "",
) {
    TextInput(
        text = value,
        update = onChange,
        leading = leading,
        placeholder = label,
        accessibilityLabel = label,
    )
    // With the default empty description, no help line is drawn.
    if (description.isNotEmpty()) {
        Info(text = description)
    }
}
