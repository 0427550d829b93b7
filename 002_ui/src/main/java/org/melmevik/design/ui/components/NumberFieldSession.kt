package org.melmevik.design.ui.components

/**
 * One editing session's state: the base the current scrub applies to, whether a
 * drag is in flight, and whether the field is focused.
 */
internal class NumberFieldSession(base: Float) {
    /**
     * Plain fields rather than State, so writes never trigger recomposition.
     */
    var base: Float = base
    var scrubbing: Boolean = false
    var focused: Boolean = false
}
