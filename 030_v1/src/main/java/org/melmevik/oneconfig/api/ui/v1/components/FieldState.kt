package org.melmevik.oneconfig.api.ui.v1.components

import kotlin.Deprecated
import kotlin.ReplaceWith
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toOld

/**
 * The visual state of a text field, used to pick its border colour.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.FieldState. " +
        "This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "FieldState",
        "org.melmevik.design.ui.components.FieldState",
    ),
)
/**
 * Callers convert these entries to and from design-ui with toKit and toOld, so renaming or adding
 * one here breaks that pairing.
 */
@ExperimentalOneConfigUiApi
enum class FieldState {
    Rest,

    Hovered,

    Focused,

    Invalid,
    ;

    companion object {
        /**
         * Resolves the field state from the interaction flags via the design-ui [FieldState].
         */
        @JvmStatic
        fun of(hovered: Boolean, focused: Boolean, invalid: Boolean = false): FieldState =
            org.melmevik.design.ui.components.FieldState.of(hovered, focused, invalid).toOld()
    }
}
