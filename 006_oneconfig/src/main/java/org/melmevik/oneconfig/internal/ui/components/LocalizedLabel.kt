package org.melmevik.oneconfig.internal.ui.components

/** The translation of this string taken as a language key, else the string itself; null for null. */
fun String?.localizedLabel(): String? = this?.let { translated(it) }
