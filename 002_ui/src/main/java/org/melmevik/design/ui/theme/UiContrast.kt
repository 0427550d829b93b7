package org.melmevik.design.ui.theme

import org.melmevik.design.ui.ExperimentalDesignUiApi

/** Accessibility axis. Orthogonal to [ThemeStyle]. */
@ExperimentalDesignUiApi
public enum class UiContrast { Normal, High }
