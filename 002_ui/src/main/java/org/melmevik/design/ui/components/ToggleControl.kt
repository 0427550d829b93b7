package org.melmevik.design.ui.components

import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * Kind of control a toggle row draws: a switch or a checkbox.
 */
@ExperimentalDesignUiApi
enum class ToggleControl { Switch, Checkbox }
