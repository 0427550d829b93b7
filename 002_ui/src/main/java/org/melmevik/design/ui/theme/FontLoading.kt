package org.melmevik.design.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Density
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.internal.fonts.FontSizing

/**
 * Why this reason is a problem, in a sentence fit for the user.
 *
 * @param file The file it's about.
 * @param family The family it's about.
 */
@ExperimentalDesignUiApi
public fun FontProblemReason.message(file: String?, family: String?): String = when (this) {
    // Values are interpolated as-is, so a null file or family prints as "null". Only
    // FamilyNotFound uses family.
    FontProblemReason.UnsupportedType -> "$file isn't a TTF, OTF or TTC font."
    FontProblemReason.Missing -> "Can't find $file."
    FontProblemReason.OutsideFolder -> "$file points outside its folder."
    // The size in this sentence is fixed text, not read from any check here.
    FontProblemReason.TooLarge -> "$file is over 10 MB."
    FontProblemReason.Unreadable -> "$file isn't a working font."
    FontProblemReason.FamilyNotFound -> "Can't find the font $family."
    // A null file is taken to mean there is no fonts folder at all.
    FontProblemReason.CannotSave ->
        if (file == null) "There's no fonts folder." else "Can't save $file to the fonts folder."
}

/**
 * Sizes this text style for [density].
 *
 * @param density The density it's measured against.
 */
@ExperimentalDesignUiApi
public fun TextStyle.fontSized(density: Density): TextStyle =
    FontSizing.apply(this, density)
