package org.melmevik.oneconfig.internal.ui.api

import org.melmevik.oneconfig.api.config.v1.Property

/** The value a widget shows for [prop]: its current value. */
fun <T> shown(prop: Property<T>): T? = prop.get()

/** The value a widget shows for this property. */
@JvmName("shownOf")
fun <T> Property<T>.shown(): T? = shown(this)
