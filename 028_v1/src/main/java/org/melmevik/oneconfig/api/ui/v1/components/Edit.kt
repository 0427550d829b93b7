package org.melmevik.oneconfig.api.ui.v1.components

/**
 * A single text edit: where it starts, the text that was removed and the text inserted in its place.
 */
private class Edit(val start: Int, val removed: String, val inserted: String)
