package org.melmevik.design.ui.theme

import java.nio.file.Path
import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * One face in a font file.
 *
 * Usually one weight and whether it's italic. A variable font covers a range of weights, [weights]
 * holds it for those.
 *
 * @see FontLoader.families
 */
@ExperimentalDesignUiApi
public class FontFace(
    /** The file it lives in. */
    public val file: Path,
    /** The family name, ready to put in a [FontSlotSpec.family]. */
    public val family: String,
    /** The face's own weight. */
    public val weight: Int,
    /** Whether it's an italic. */
    public val italic: Boolean,
    /** The range of weights a variable font covers, or null for a plain one. */
    public val weights: IntRange?,
    /** The key identifying this face. */
    public val key: String,
)
