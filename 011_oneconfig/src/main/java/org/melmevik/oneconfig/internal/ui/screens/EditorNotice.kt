package org.melmevik.oneconfig.internal.ui.screens

/** A line under the custom theme card or editor: a plain message, or an offer to add a pasted theme code. */
sealed interface EditorNotice {
    data class Message(val text: String) : EditorNotice
    data class Import(val code: String, val name: String) : EditorNotice
}
