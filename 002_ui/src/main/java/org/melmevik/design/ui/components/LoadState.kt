/*
 * Models a data-bound control's loading status as Idle, Loading, or an Error carrying a message.
 */
package org.melmevik.design.ui.components

import org.melmevik.design.ui.ExperimentalDesignUiApi

/** Generic load state for data-bound controls. */
@ExperimentalDesignUiApi
public sealed class LoadState {
    public data object Idle : LoadState()
    public data object Loading : LoadState()
    public data class Error(val message: String) : LoadState()
}
