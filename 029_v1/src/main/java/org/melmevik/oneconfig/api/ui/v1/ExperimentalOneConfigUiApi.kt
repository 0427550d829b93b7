package org.melmevik.oneconfig.api.ui.v1

/**
 * Marks OneConfig's UI API that may still change; using it needs an opt-in.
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
@RequiresOptIn(message = "This OneConfig UI API is experimental and may change.", level = RequiresOptIn.Level.WARNING)
annotation class ExperimentalOneConfigUiApi
