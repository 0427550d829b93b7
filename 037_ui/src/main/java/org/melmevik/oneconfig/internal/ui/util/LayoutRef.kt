package org.melmevik.oneconfig.internal.ui.util

import kotlin.jvm.JvmField

/**
 * Mutable holder for a single value.
 */
class LayoutRef<T>(
    @JvmField
    var value: T
)
