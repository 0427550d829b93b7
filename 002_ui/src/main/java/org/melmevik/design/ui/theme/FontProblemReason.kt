package org.melmevik.design.ui.theme

import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * Why a font couldn't be loaded. Every problem carries one, so the reason can be matched in code
 * rather than parsed out of a message.
 */
@ExperimentalDesignUiApi
enum class FontProblemReason {
    /** The file isn't a supported font type. */
    UnsupportedType,

    /** The font file isn't on disk. */
    Missing,

    /** The file resolves outside the folder the loader is allowed to read. */
    OutsideFolder,

    /** The font file is too large to load. */
    TooLarge,

    /** The file exists but couldn't be read. */
    Unreadable,

    /** A family was named but couldn't be found. */
    FamilyNotFound,

    /** Something couldn't be saved. */
    CannotSave,
}
