package org.melmevik.design.ui.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import org.melmevik.design.ui.ExperimentalDesignUiApi

/** Interaction-state layers composited atop a background. */
@ExperimentalDesignUiApi
@Immutable
public class UiStateColors internal constructor(
    public val hover: Color,
    public val pressed: Color,
    public val fillHover: Color,
    public val fillPressed: Color,
)
