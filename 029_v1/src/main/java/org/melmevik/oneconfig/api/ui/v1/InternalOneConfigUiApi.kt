package org.melmevik.oneconfig.api.ui.v1

import kotlin.RequiresOptIn
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
 * Marks OneConfig's internal UI plumbing. This can change in any release. Use the public kit instead.
 */
@Retention(AnnotationRetention.BINARY)
@Target(
    AnnotationTarget.CLASS,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.PROPERTY,
    AnnotationTarget.CONSTRUCTOR,
    AnnotationTarget.TYPEALIAS,
    AnnotationTarget.PROPERTY_SETTER,
)
/**
 * ERROR level makes any use without an opt-in fail compilation rather than warn. BINARY retention
 * keeps the marker for callers compiled against the jar.
 */
@RequiresOptIn(
    message = "This is OneConfig's internal UI plumbing and can change in any release. Use the public kit instead.",
    level = RequiresOptIn.Level.ERROR,
)
annotation class InternalOneConfigUiApi
