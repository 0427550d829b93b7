package org.melmevik.design.ui.components

import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * The three centered-panel silhouettes, named for the role the panel plays.
 */
@ExperimentalDesignUiApi
enum class CenteredPanelSurface { Popup, Card, Sidebar }
