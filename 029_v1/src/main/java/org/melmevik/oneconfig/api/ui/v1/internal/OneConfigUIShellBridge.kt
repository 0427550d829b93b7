package org.melmevik.oneconfig.api.ui.v1.internal

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import org.melmevik.oneconfig.api.ui.v1.InternalOneConfigUiApi

/**
 * Exposes layout values supplied by the OneConfig shell.
 */
@InternalOneConfigUiApi
interface OneConfigUIShellBridge {
    /** Returns the option panel width. */
    @Composable
    fun optionWidth(): Dp

    /** Returns the shell's active page-search query. */
    @Composable
    fun pageSearchQuery(): String

    /** Returns the option panel width, or null when none is supplied. */
    @Composable
    fun optionWidthOrNull(): Dp?

    /** Returns the shell's active page-search query, or null when none is supplied. */
    @Composable
    fun pageSearchQueryOrNull(): String?
}
