package org.melmevik.design.ui.theme

import java.nio.file.Path
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.internal.fonts.FontLibrary

/**
 * Finds the font files a theme names.
 *
 * Failures inside the font library don't escape: [load], [families], [register] and [install]
 * return an empty or failed result instead.
 *
 * @property fontsFolder The folder your theme's font files live in, or null for none.
 * @property systemFolders System font folders to look in after [fontsFolder], like
 *   `"C:/Windows/Fonts"` or `"/usr/share/fonts"`.
 */
@ExperimentalDesignUiApi
public class FontLoader internal constructor(
    /** The folder per-theme font files live in, or null if there isn't one. */
    public val fontsFolder: Path?,
    /** System font folders to look in last. */
    public val systemFolders: List<Path>,
    private val library: FontLibrary,
) {
    /**
     * Each loader built this way gets its own FontLibrary; with no system folders only fontsFolder
     * is searched.
     */
    public constructor(
        fontsFolder: Path?,
        systemFolders: List<Path> = emptyList(),
    ) : this(fontsFolder, systemFolders, FontLibrary())

    /**
     * Finds the files the theme's font slots name.
     *
     * @param theme The theme's own font slots.
     * @param overrides Per-slot specs overriding the theme's.
     * @param themeFolder The folder the theme file itself lives in.
     * @return The loaded fonts, or [LoadedFonts.None] if loading failed.
     */
    public fun load(
        theme: Map<FontSlot, FontSlotSpec>,
        overrides: Map<FontSlot, FontSlotSpec> = emptyMap(),
        themeFolder: Path? = null,
    ): LoadedFonts = try {
        // Folder order is kept: fontsFolder before systemFolders. A RuntimeException from the
        // library becomes LoadedFonts.None.
        library.load(theme, overrides, themeFolder, fontsFolder, systemFolders)
    } catch (_: RuntimeException) {
        LoadedFonts.None
    }

    /**
     * Every family the font folders hold, for a picker.
     *
     * Scans the disk.
     *
     * @param includeSystem Whether to look in [systemFolders] too.
     * @return Every family found, or an empty list if scanning failed.
     */
    public fun families(includeSystem: Boolean = false): List<FontFamilyInfo> = try {
        // fontsFolder comes first when set; with no fontsFolder and includeSystem false the
        // library gets an empty list.
        library.families(listOfNotNull(fontsFolder) + if (includeSystem) systemFolders else emptyList())
    } catch (_: RuntimeException) {
        emptyList()
    }

    /**
     * Puts one face in the live library, so a theme naming this family renders it.
     *
     * @return Whether it registered.
     */
    public fun register(face: FontFace): Boolean = try {
        // A RuntimeException while registering reports false, the same as a refused face.
        library.register(face)
    } catch (_: RuntimeException) {
        false
    }

    /**
     * Installs a font file into [fontsFolder].
     *
     * @param file The font file to install.
     * @return The outcome; an unreadable font if the library failed.
     */
    public fun install(file: Path): FontInstall = try {
        // fontsFolder may be null here and is passed through unchanged.
        library.install(file, fontsFolder)
    } catch (_: RuntimeException) {
        // The message names just the file name, or the whole path when it has none, such as a root
        // path.
        FontInstall.Failed(
            FontProblemReason.Unreadable,
            FontProblemReason.Unreadable.message(file.fileName?.toString() ?: file.toString(), null),
        )
    }
}
