package org.melmevik.design.ui.theme

import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * One font slot in the theme, identified by its [id].
 */
@ExperimentalDesignUiApi
enum class FontSlot(val id: String) {
    /** Body text: `sans`. */
    Sans("sans"),

    /** Headings and buttons: `display`. */
    Display("display"),

    /** Monospaced text: `mono`. */
    Mono("mono"),

    /** Pixel face: `pixel`. */
    Pixel("pixel"),
;

    /**
     * Each id is distinct, so firstOrNull finds the one match; unknown or differently cased ids
     * give null.
     */
    companion object {
        /** The slot with the given [id], or null for an id the kit doesn't know. */
        fun fromId(id: String): FontSlot? = entries.firstOrNull { it.id == id }
    }
}
