/*
 * A picker entry naming one catalog item by its id and display name.
 */
package org.melmevik.oneconfig.internal.ui.components.item

import org.melmevik.oneconfig.internal.ui.components.picker.PickerEntry

data class ItemDescriptor(override val id: String, override val displayName: String) : PickerEntry
