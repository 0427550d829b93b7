package org.melmevik.oneconfig.internal.ui.screens

private object ProfileChoice {
    /**
     * Calls the prompt and returns its value unchanged.
     */
    operator fun invoke(prompt: () -> Any?): Any? = prompt()
}
