package org.melmevik.design.ui.host

import org.melmevik.design.ui.ExperimentalDesignUiApi

/** Which drawing layer a surface targets. */
@ExperimentalDesignUiApi
public enum class PolyLayer { Screen, Hud }
