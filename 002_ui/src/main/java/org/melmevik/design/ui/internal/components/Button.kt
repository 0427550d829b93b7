package org.melmevik.design.ui.internal.components

import org.melmevik.design.ui.components.localized

/** Localized label for a button icon; unknown icons get a label derived from their name. */
internal fun iconButtonLabel(iconName: String): String = when (iconName) {
    "left-arrow" -> localized("oneconfig.button.back", "Back")
    "right-arrow" -> localized("oneconfig.button.forward", "Forward")
    "folder" -> localized("oneconfig.button.browse", "Browse")
    "trash" -> localized("oneconfig.list.remove", "Remove")
    "close" -> localized("oneconfig.button.close", "Close")
    else -> iconName.replace('-', ' ').replaceFirstChar { it.uppercase() }
}
