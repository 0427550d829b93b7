package org.melmevik.oneconfig.internal.ui.api

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import org.melmevik.oneconfig.api.config.v1.Config
import org.melmevik.oneconfig.api.toggle.v1.ModToggle
import org.melmevik.oneconfig.api.ui.v1.ModToggles

/** Flat, UI-facing view of one registered config entry. */
interface ConfigData {
    val id: String

    /** Display title. */
    val title: Any

    /**
     * Optional metadata defaults to null, so implementers override only what they have.
     */
    val authors: String? get() = null

    val credits: String? get() = null

    val version: String? get() = null

    val description: String? get() = null

    /** Image path for the icon, or null. */
    val icon: String?

    val source: ConfigSource

    val category: Config.Category

    /** Optional callback run when the entry is opened. */
    val onOpen: (() -> Unit)? get() = null

    /** On/off handle for this entry, by default the one registered for [id]; null means no toggle. */
    val toggle: ModToggle? get() = ModToggles.toggleFor(id)

    /** Optional preview content; null means no preview. */
    val preview: (@Composable (Modifier) -> Unit)? get() = null
}
