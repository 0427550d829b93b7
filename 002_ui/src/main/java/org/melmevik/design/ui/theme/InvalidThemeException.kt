package org.melmevik.design.ui.theme

import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * Thrown for a theme document that isn't a valid theme. [problems] lists every offending field.
 */
@ExperimentalDesignUiApi
public class InvalidThemeException(
    message: String,
    public val problems: List<String> = emptyList(),
) : IllegalArgumentException(message)
