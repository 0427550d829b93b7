/*
 * Bundles the four status color families; buildTokenTheme fills each one from its matching status
 * tokens.
 */
package org.melmevik.design.ui.theme

import androidx.compose.runtime.Immutable
import org.melmevik.design.ui.ExperimentalDesignUiApi

@ExperimentalDesignUiApi
@Immutable
public class UiStatusPalette(
    public val danger: UiStatusColors,
    public val success: UiStatusColors,
    public val warning: UiStatusColors,
    public val info: UiStatusColors,
)
