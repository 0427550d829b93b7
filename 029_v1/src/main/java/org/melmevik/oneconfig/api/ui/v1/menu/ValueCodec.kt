package org.melmevik.oneconfig.api.ui.v1.menu

/**
 * Converts between a typed value and its string form: [format] renders the
 * value, [parse] turns input text back into a value.
 */
internal class ValueCodec(
    val format: (Any?) -> String,
    val parse: (String) -> Any?,
)
