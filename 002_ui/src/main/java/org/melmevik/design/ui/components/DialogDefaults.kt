package org.melmevik.design.ui.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * Default dimensions, paddings, and spacings for [Dialog]:
 * a 420 dp wide card, 20 dp padding, and 12 dp spacing between stacked elements.
 *
 * Use these when building structure like a custom row alongside a `Dialog` so spacing matches.
 */
@ExperimentalDesignUiApi
public object DialogDefaults {
    /** Default dialog width: 420 dp. */
    public val width: Dp = 420.dp

    /** Default dialog content padding: 20 dp on every edge. */
    public val padding: PaddingValues = PaddingValues(20.dp)

    /** Default vertical spacing between stacked dialog elements: 12 dp. */
    public val spacing: Dp = 12.dp

    /** Default horizontal spacing between footer buttons: 8 dp. */
    public val buttonSpacing: Dp = 8.dp

    /** Default cancel-button label, localized from `gui.cancel`. */
    public val cancelLabel: String
        get() = localized("gui.cancel", "Cancel")

    /**
     * Generic "save" / primary-action label, localized from `oneconfig.ui.dialog.save`.
     *
     * If the localized string is missing, this falls back to "Save".
     */
    public val saveLabel: String
        get() = localized("oneconfig.ui.dialog.save", "Save")
}
