/*
 * Pairs a text string with an integer id as an immutable value.
 */
package org.melmevik.oneconfig.internal.ui.components.settings

/**
 * As a data class, equality and hashing compare both id and text.
 */
internal data class TextEntry(val id: Int, val text: String)
