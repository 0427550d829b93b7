/*
 * Holds an integer id with a float value, compared and hashed by both.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

internal data class ChainEntry(val id: Int, val value: Float)
