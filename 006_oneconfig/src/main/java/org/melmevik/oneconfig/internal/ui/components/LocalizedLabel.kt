package org.melmevik.oneconfig.internal.ui.components

/** The translation of this string taken as a language key, or null when there is none. */
fun String.localizedLabel(): String? = translated(this, "").ifEmpty { null }
