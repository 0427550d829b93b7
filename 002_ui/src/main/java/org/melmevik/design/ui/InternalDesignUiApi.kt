package org.melmevik.design.ui

import kotlin.RequiresOptIn
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
 * Marks design-ui declarations that are internal plumbing behind the supported design-ui surface.
 *
 * Their shape and behaviour can change in any release; use requires an explicit opt-in.
 */
@Retention(AnnotationRetention.BINARY)
@Target(
    AnnotationTarget.CLASS,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.PROPERTY,
    AnnotationTarget.CONSTRUCTOR,
    AnnotationTarget.TYPEALIAS,
    AnnotationTarget.PROPERTY_SETTER
)
@RequiresOptIn(
    level = RequiresOptIn.Level.ERROR,
    message = "This is the UI kit's internal plumbing and can change in any release. " +
        "Use the public kit instead."
)
public annotation class InternalDesignUiApi
