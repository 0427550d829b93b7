package org.melmevik.design.ui.theme

import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * A foreground/background pair that failed the contrast minimum.
 */
@ExperimentalDesignUiApi
public class ContrastFailure(
    /** The name of the foreground colour. */
    public val foreground: String,
    /** The name of the background it must read on. */
    public val background: String,
    /** The ratio it actually has. */
    public val ratio: Float,
    /** The ratio it needs. */
    public val minimum: Float,
) {
    /**
     * Reads like "title on surface: 3.2, needs 4.5", using the names as given.
     */
    override fun toString(): String = "$foreground on $background: $ratio, needs $minimum"
}
