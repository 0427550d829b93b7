/*
 * Opens or closes one profile's menu in shared Compose state. Opening cancels create mode and any
 * open editor, so only the menu stays active.
 */
package org.melmevik.oneconfig.internal.ui.screens

import androidx.compose.runtime.MutableState

private class MenuOpenHandler(
    private val profile: UiProfile,
    private val creatingProfile: MutableState<Boolean>,
    private val menuProfileId: MutableState<String?>,
    private val editingProfileId: MutableState<String?>,
    private val activeEditor: MutableState<ProfileEditor?>,
) : (Boolean) -> Unit {
    override fun invoke(open: Boolean) {
        when {
            open -> {
                creatingProfile.value = false
                menuProfileId.value = profile.id
                editingProfileId.value = null
                activeEditor.value = null
            }

            // A close only clears the slot when this profile holds it, so another card's menu
            // stays open.
            menuProfileId.value == profile.id -> menuProfileId.value = null
        }
    }
}
