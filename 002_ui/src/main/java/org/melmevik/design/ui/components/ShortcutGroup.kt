package org.melmevik.design.ui.components

import androidx.compose.runtime.Immutable
import org.melmevik.design.ui.ExperimentalDesignUiApi

/** A caption-labeled section in [ShortcutSheet]. */
@ExperimentalDesignUiApi
@Immutable
class ShortcutGroup(val title: String?, val shortcuts: List<Shortcut>)
