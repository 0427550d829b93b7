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

@Suppress("FunctionNaming")
@Composable
fun CustomThemeEditor(spec: CustomThemeSpec, noticeState: MutableState<EditorNotice>) {
    var notice by noticeState
    // Each edit swaps in a whole spec built from the one this composition received, stored under
    // the same id.
    val update: (CustomThemeSpec) -> Unit = { changed -> updateLatest(spec.id) { changed } }

    // Every control below takes its sizes from the settings editor dimensions.
    CompositionLocalProvider(LocalDimensions provides SettingsEditorDimensions) {
        Column {
            ThemeNameField(spec, update)

            Subheading(title = translated("oneconfig.themes.custom.colours_heading", "Colours"))
            Info(text = translated("oneconfig.themes.custom.colours_hint", "Click a colour to change it."))
            CustomThemeSandbox(spec, update)
            ColourEditor(spec, update)

            Subheading(title = translated("oneconfig.themes.custom.font_heading", "Text"))
            TextFontRow(spec, update)

            Subheading(title = translated("oneconfig.themes.custom.code_heading", "Sharing"))
            Info(text = THEME_CODE_HELP)
            ControlSpacing()
            // The same gap is used between items and between wrapped rows.
            FlexibleLayout(horizontalGap = EditorGap, verticalGap = EditorGap) {
                // Copy is the share button: a code on the clipboard. Paste adds from one.
                TooltipBox(
                    text = translated("oneconfig.themes.tooltip.custom_copy", "Copy a code you can share"),
                    placement = TooltipPlacement.AboveCenter,
                ) {
                    IconOnlyButton(
                        icon = "copy",
                        accessibilityLabel = translated("oneconfig.themes.custom.copy", "Copy code"),
                        size = ControlSize.Compact,
                        onClick = { notice = copyTheme(spec) },
                    )
                }
                TooltipBox(
                    text = translated("oneconfig.themes.tooltip.custom_paste", "Add a theme from a code"),
                    placement = TooltipPlacement.AboveCenter,
                ) {
                    IconOnlyButton(
                        icon = "paste",
                        accessibilityLabel = translated("oneconfig.themes.custom.paste", "Paste code"),
                        size = ControlSize.Compact,
                        onClick = { notice = addFromClipboard() },
                    )
                }
                TextButton(
                    text = translated("oneconfig.themes.custom.duplicate", "Duplicate"),
                    leading = "copy-plus",
                    size = ControlSize.Compact,
                    onClick = { duplicateCustom(spec)?.let { notice = it } },
                )
                TooltipBox(
                    text = translated("oneconfig.themes.tooltip.custom_reset", "Put the colours back to the base theme's"),
                    placement = TooltipPlacement.AboveCenter,
                ) {
                    TextButton(
                        text = translated("oneconfig.themes.custom.reset", "Reset to base"),
                        leading = "refresh",
                        size = ControlSize.Compact,
                        onClick = { update(CustomThemeSpec.fromBase(spec.id, spec.name, spec.base, spec.light)) },
                    )
                }
                // Deleting takes two presses: the first arms the button, the second confirms.
                key(spec.id) {
                    // Wrapped in a key on the theme id, so a press that armed the button for one
                    // theme does not carry over after switching to another.
                    ArmedConfirmButton(
                        text = translated("oneconfig.themes.custom.delete", "Delete"),
                        onConfirm = { deleteCustom(spec) },
                        armedText = translated("oneconfig.themes.custom.delete_confirm", "Click again to delete"),
                        size = ControlSize.Compact,
                    )
                }
            }
            // The notice is read once here, so the notice call sees a single value in this pass.
            val current = notice
            ThemeCodeNotice(current) { notice = it }
        }
    }
}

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
    val installed = installedFontFamilies().filter { it.lowercase() !in named }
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
