/*
 * Keeps a deprecated accessibility API working by forwarding each call to the design-ui a11y
 * package. The A11y object passes state queries and narration to the design-ui A11y object, and
 * converts each A11yRole with toKit() first. The Modifier extensions and composables do the same
 * through the aliased design-ui functions. No state is held here, so keyboardMode is read through
 * on every access.
 */
package org.melmevik.oneconfig.api.ui.v1.a11y

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import org.jetbrains.annotations.ApiStatus
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit
import org.melmevik.design.ui.a11y.a11y as kitA11y
import org.melmevik.design.ui.a11y.a11yField as kitA11yField
import org.melmevik.design.ui.a11y.focusRing as kitFocusRing
import org.melmevik.design.ui.a11y.notFocusable as kitNotFocusable

/**
 * Global accessibility state and narration, delegating to design-ui.
 *
 * Mods consume it through [Modifier.a11y], [Modifier.focusRing] and [Announce].
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.a11y.A11y. This will be removed in a later release.",
    replaceWith = ReplaceWith("A11y", "org.melmevik.design.ui.a11y.A11y"),
)
@ExperimentalOneConfigUiApi
object A11y {
    @JvmStatic
    val keyboardMode: Boolean
        get() = org.melmevik.design.ui.a11y.A11y.keyboardMode

    /**
     * Only hands the flag on; any effect on keyboardMode comes from the shared design-ui object,
     * not from this class.
     */
    @ApiStatus.Internal
    @JvmStatic
    fun reportInput(keyboard: Boolean) {
        org.melmevik.design.ui.a11y.A11y.reportInput(keyboard)
    }

    /** True while a platform narrator/screen reader is running. */
    @JvmStatic fun narratorActive(): Boolean = org.melmevik.design.ui.a11y.A11y.narratorActive()

    /**
     * The one-argument form calls the one-argument design-ui say, so the interrupt behaviour here
     * is whatever design-ui uses by default.
     */
    @JvmStatic fun say(text: String) {
        org.melmevik.design.ui.a11y.A11y.say(text)
    }

    @JvmStatic fun say(text: String, interrupt: Boolean) {
        org.melmevik.design.ui.a11y.A11y.say(text, interrupt)
    }

    @JvmStatic fun announce(text: String) {
        org.melmevik.design.ui.a11y.A11y.announce(text)
    }

    /**
     * Returns the description string without speaking it; the role is mapped with toKit() first.
     */
    @JvmStatic fun describe(label: String, role: A11yRole): String =
        org.melmevik.design.ui.a11y.A11y.describe(label, role.toKit())

    /**
     * Nullable selected and checked are passed through unchanged, so null keeps whatever meaning
     * design-ui gives it.
     */
    @JvmStatic fun describe(label: String, role: A11yRole, selected: Boolean?, checked: Boolean?): String =
        org.melmevik.design.ui.a11y.A11y.describe(label, role.toKit(), selected, checked)

    /**
     * Takes the same arguments as the longer describe, but label may be null and nothing is
     * returned.
     */
    @JvmStatic fun focused(label: String?, role: A11yRole, selected: Boolean?, checked: Boolean?) {
        org.melmevik.design.ui.a11y.A11y.focused(label, role.toKit(), selected, checked)
    }
}

@ExperimentalOneConfigUiApi
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.a11y.isKeyboardMode. This will be removed in a later release.",
    replaceWith = ReplaceWith("isKeyboardMode()", "org.melmevik.design.ui.a11y.isKeyboardMode"),
)
/**
 * Composable counterpart of A11y.keyboardMode, so it can only be called during composition.
 */
@Composable
fun isKeyboardMode(): Boolean = org.melmevik.design.ui.a11y.isKeyboardMode()

/**
 * Announces [text] to screen readers whenever it changes.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.a11y.Announce. This will be removed in a later release.",
    replaceWith = ReplaceWith("Announce(text = text)", "org.melmevik.design.ui.a11y.Announce"),
)
@ExperimentalOneConfigUiApi
@Composable
fun Announce(text: String?) {
    // The named argument binds to the design-ui text parameter, and a null text is forwarded as
    // given.
    org.melmevik.design.ui.a11y.Announce(text = text)
}

// ---- Focus ring ----

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.a11y.focusRing. This will be removed in a later release.",
    replaceWith = ReplaceWith("this.focusRing()", "org.melmevik.design.ui.a11y.focusRing"),
)
/**
 * Three focusRing overloads stand in for default parameters, so Java and Kotlin callers each get
 * one design-ui call per argument count.
 */
@ExperimentalOneConfigUiApi
fun Modifier.focusRing(): Modifier = this.kitFocusRing()

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.a11y.focusRing. This will be removed in a later release.",
    replaceWith = ReplaceWith("this.focusRing(shape = shape)", "org.melmevik.design.ui.a11y.focusRing"),
)
/**
 * A null shape is forwarded as given rather than replaced here.
 */
@ExperimentalOneConfigUiApi
fun Modifier.focusRing(shape: Shape?): Modifier = this.kitFocusRing(shape)

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.a11y.focusRing. This will be removed in a later release.",
    replaceWith = ReplaceWith("this.focusRing(shape = shape, visible = visible)", "org.melmevik.design.ui.a11y.focusRing"),
)
@ExperimentalOneConfigUiApi
fun Modifier.focusRing(shape: Shape?, visible: Boolean): Modifier =
    this.kitFocusRing(shape, visible)

// ---- a11y modifier ----

/**
 * Exposes this element's [label] and [role] to screen readers.
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.a11y.a11y. This will be removed in a later release.",
    replaceWith = ReplaceWith("this.a11y(label = label, role = role)", "org.melmevik.design.ui.a11y.a11y"),
)
/**
 * The role goes through toKit(), the same mapping A11yRole.spoken uses.
 */
@ExperimentalOneConfigUiApi
fun Modifier.a11y(label: String?, role: A11yRole): Modifier =
    this.kitA11y(label, role.toKit())

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.a11y.a11y. This will be removed in a later release.",
    replaceWith = ReplaceWith(
        "this.a11y(label = label, role = role, selected = selected, checked = checked, shape = shape, ring = ring)",
        "org.melmevik.design.ui.a11y.a11y",
    ),
)
/**
 * The full form forwards all six arguments in order; selected, checked and shape may be null.
 */
@ExperimentalOneConfigUiApi
fun Modifier.a11y(
    label: String?,
    role: A11yRole,
    selected: Boolean?,
    checked: Boolean?,
    shape: Shape?,
    ring: Boolean,
): Modifier = this.kitA11y(label, role.toKit(), selected, checked, shape, ring)

/** Exposes this element as a text field labelled [label] to screen readers. */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.a11y.a11yField. This will be removed in a later release.",
    replaceWith = ReplaceWith("this.a11yField(label = label)", "org.melmevik.design.ui.a11y.a11yField"),
)
/**
 * Unlike a11y, this takes no role, so the design-ui a11yField decides how the element is exposed.
 */
@ExperimentalOneConfigUiApi
fun Modifier.a11yField(label: String?): Modifier = this.kitA11yField(label)

/** Excludes this subtree from being focusable. */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.a11y.notFocusable. This will be removed in a later release.",
    replaceWith = ReplaceWith("this.notFocusable()", "org.melmevik.design.ui.a11y.notFocusable"),
)
@ExperimentalOneConfigUiApi
fun Modifier.notFocusable(): Modifier = this.kitNotFocusable()
