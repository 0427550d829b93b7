package org.melmevik.oneconfig.api.ui.v1.a11y

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * The role spoken to describe a component, and the semantics role a
 * clickable component declares so the accessibility tree exposes its state.
 */
@ExperimentalOneConfigUiApi
enum class A11yRole(val spoken: String) {
    Button("button"),
    Tab("tab"),
    Checkbox("checkbox"),
    Switch("switch"),
    Option("option"),
    Link("link"),
    TextField("edit box");

    /**
     * Link and TextField declare no semantics role, so only their spoken text describes them.
     */
    internal val semanticsRole: androidx.compose.ui.semantics.Role?
        get() = when (this) {
            Button -> androidx.compose.ui.semantics.Role.Button
            Tab -> androidx.compose.ui.semantics.Role.Tab
            Checkbox -> androidx.compose.ui.semantics.Role.Checkbox
            Switch -> androidx.compose.ui.semantics.Role.Switch
            // Compose has no option role, so Option declares none.
            Option -> null
            Link, TextField -> null
        }
}
