package org.melmevik.design.ui.theme

import org.melmevik.design.ui.ExperimentalDesignUiApi

/** Panel treatment. */
@ExperimentalDesignUiApi
public enum class ThemeStyle { Flat, Glass, Pixel }
