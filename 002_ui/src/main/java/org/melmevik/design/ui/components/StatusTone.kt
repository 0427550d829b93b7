package org.melmevik.design.ui.components

import org.melmevik.design.ui.ExperimentalDesignUiApi

/** The semantic color for a [StatusMessage]. */
@ExperimentalDesignUiApi
enum class StatusTone { Neutral, Info, Success, Warning, Danger }
