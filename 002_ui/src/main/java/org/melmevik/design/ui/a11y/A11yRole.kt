package org.melmevik.design.ui.a11y

import androidx.compose.ui.semantics.Role
import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * Abstract a11y role mapped to a Compose `Role` where one exists. [spoken] is the human word
 * pronounced after the label, so the wording stays consistent across callers.
 */
@ExperimentalDesignUiApi
public enum class A11yRole(public val spoken: String) {
    Button("button"),
    Tab("tab"),
    Checkbox("checkbox"),
    Switch("switch"),
    Option("option"),
    Link("link"),
    TextField("edit box"),
    Slider("slider"),
    RadioButton("radio button"),
    MenuItem("menu item"),
    Dialog("dialog"),
    Heading("heading"),
    Image("image"),
    ProgressBar("progress bar");

    /**
     * null where Compose has no matching Role. Those roles still supply spoken words for
     * A11y.describe.
     */
    internal val semanticsRole: Role?
        get() = when (this) {
            // MenuItem shares Role.Button, so semantics cannot tell the two apart. Only the spoken
            // word differs.
            Button, MenuItem -> Role.Button
            Tab -> Role.Tab
            Checkbox -> Role.Checkbox
            Switch -> Role.Switch
            Option -> null
            RadioButton -> Role.RadioButton
            Image -> Role.Image
            Link, TextField, Slider, Dialog, Heading, ProgressBar -> null
        }
}
