package org.melmevik.design.ui.theme

import java.nio.file.Path
import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * The outcome of installing a font file.
 *
 * @see FontLoader.install
 */
@ExperimentalDesignUiApi
public sealed class FontInstall {
    /**
     * The font is in the fonts folder.
     *
     * @property file Where it sits now.
     * @property family The family name, ready to put in a [FontSlotSpec.family].
     */
    @ExperimentalDesignUiApi
    public class Installed(
        public val file: Path,
        public val family: String,
    ) : FontInstall()

    /**
     * The font wasn't installed.
     *
     * @property reason Why it wasn't.
     * @property message A sentence to show the user.
     */
    @ExperimentalDesignUiApi
    public class Failed(
        public val reason: FontProblemReason,
        public val message: String,
    ) : FontInstall()
}
