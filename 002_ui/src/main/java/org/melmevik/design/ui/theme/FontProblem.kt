package org.melmevik.design.ui.theme

import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * A font slot that could not be loaded.
 *
 * @see FontLoader.load
 */
@ExperimentalDesignUiApi
public class FontProblem(
    /** The slot that failed. */
    public val slot: FontSlot,
    /** What was wrong. */
    public val reason: FontProblemReason,
    /** The family the theme named, or null. */
    public val family: String?,
    /** The file the theme named, or null. */
    public val file: String?,
) {
    /** The problem, in a sentence fit for the user. */
    public val message: String get() = reason.message(file, family)

    /**
     * Message is rebuilt on each read, e.g. slot id body, Missing, file a.ttf gives "body: Can't
     * find a.ttf."
     */
    override fun toString(): String = "${slot.id}: $message"
}
