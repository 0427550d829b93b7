@file:JvmName("MetaKeysKt")

package org.melmevik.oneconfig.api.config.v1

import org.jetbrains.annotations.ApiStatus

/**
 * Reads typed metadata from a node, with special handling for [MetaKeys.TITLE] and [MetaKeys.DESCRIPTION].
 */
@ApiStatus.Experimental
operator fun <T: Any> Node.get(key: MetaKey<T>): T? {
    // Title and description live in the node's own fields, not in metadata. Any key with these
    // names is routed there by name.
    return when(key.name) {
        MetaKeys.TITLE.name -> key.read(title)
        MetaKeys.DESCRIPTION.name -> key.read(description)
        else -> key.read(getMetadata(key.name))
    }
}

/**
 * Writes typed metadata to a node. A null value removes the key from the metadata.
 */
@ApiStatus.Experimental
operator fun <T: Any> Node.set(key: MetaKey<T>, value: T?) {
    when(key.name) {
        MetaKeys.TITLE.name -> replaceTitle(value)
        MetaKeys.DESCRIPTION.name -> description = value as String?
        else -> {
            if (value == null) {
                removeMetadata(key.name)
            } else {
                // Numeric keys pass through storedValue, so a later get on MIN, MAX or STEP
                // returns a Float.
                addMetadata(key.name, MetaKeys.storedValue(key, value))
            }
        }
    }
}

// Raw metadata key names
const val ENABLE_TOGGLE_KEY = "enableToggle"
const val NO_MASTER_SWITCH_KEY = "noMasterSwitch"

/**
 * The enable toggle property stored in this tree's metadata, or null if there is none.
 */
@get:ApiStatus.Experimental
val Tree.enableToggle: Property<Boolean>?
    get() = getMetadata(ENABLE_TOGGLE_KEY) as? Property<Boolean>
