/*
 * Lists the accessibility roles of the deprecated API and maps each one to design-ui through
 * toKit(). Spoken text comes from the matching design-ui role rather than being stored here.
 */
package org.melmevik.oneconfig.api.ui.v1.a11y

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toKit

@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.a11y.A11yRole. This will be removed in a later release.",
    replaceWith = ReplaceWith("A11yRole", "org.melmevik.design.ui.a11y.A11yRole"),
)
@ExperimentalOneConfigUiApi
enum class A11yRole {
    Button, Tab, Checkbox, Switch, Option, Link, TextField, Slider, RadioButton, MenuItem, Dialog, Heading, Image, ProgressBar;

    /** The keyword a screen reader speaks to describe this role. */
    val spoken: String get() = toKit().spoken
}
