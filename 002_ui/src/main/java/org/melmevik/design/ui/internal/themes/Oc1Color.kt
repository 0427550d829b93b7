package org.melmevik.design.ui.internal.themes

/** One text color entry: its [seed], whether the text is drawn [opaque], and whether it is
 * [required] to be legible. */
class Oc1Color(
    val seed: String,
    val opaque: Boolean,
    val required: Boolean,
)
