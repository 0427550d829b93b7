package org.melmevik.oneconfig.internal.ui.screens

/** A segment entry for [value], shown as [icon] with [hint]. */
class IconSegment<T>(val value: T, val icon: String, val hint: String)
