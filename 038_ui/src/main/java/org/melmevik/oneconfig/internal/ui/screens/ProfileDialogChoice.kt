package org.melmevik.oneconfig.internal.ui.screens

/** Runs the prompt and returns whatever it produced. */
internal suspend fun <T> profileDialogChoice(prompt: () -> T?): T? = prompt()
