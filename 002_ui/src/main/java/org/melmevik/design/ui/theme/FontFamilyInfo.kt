package org.melmevik.design.ui.theme

import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * One family found by [FontLoader.families].
 *
 * @see FontLoader.families
 */
@ExperimentalDesignUiApi
public class FontFamilyInfo(
    /** The family name, ready to put in a [FontSlotSpec.family]. */
    public val name: String,
    /** Every face in it. */
    public val faces: List<FontFace>,
)
