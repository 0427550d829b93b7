/*
 * Keeps one profile card in step with shared Compose state. Opening an editor claims the editing
 * slot and ends create mode. Passing null clears the editing slot and the active editor.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.MutableState

private class EditorChangeHandler(
    private val profile: UiProfile,
    private val editingProfileId: MutableState<String?>,
    private val activeEditor: MutableState<ProfileEditor?>,
    private val creatingProfile: MutableState<Boolean>,
    private val menuProfileId: MutableState<String?>,
) : (ProfileEditor?) -> Unit {
    override fun invoke(editor: ProfileEditor?) {
        when {
            // Null is ignored unless this profile owns the editing slot. A close from another card
            // therefore cannot drop an editor it does not own.
            editor == null -> if (editingProfileId.value == profile.id) {
                editingProfileId.value = null
                activeEditor.value = null
            }

            else -> {
                creatingProfile.value = false
                editingProfileId.value = profile.id
                activeEditor.value = editor
                menuProfileId.value = null // close menu while editor is open
            }
        }
    }
}
