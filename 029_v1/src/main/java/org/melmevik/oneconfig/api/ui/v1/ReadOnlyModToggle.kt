package org.melmevik.oneconfig.api.ui.v1

import org.melmevik.oneconfig.api.toggle.v1.ModToggle

/**
 * A mod toggle that must not be edited from settings UI.
 */
@ExperimentalOneConfigUiApi
interface ReadOnlyModToggle : ModToggle {
    /**
     * Optional human-readable locked reason.
     */
    public val lockedReason: String?

    /**
     * Ignored, so direct calls from UI and client code are harmless.
     */
    override fun setEnabled(enabled: Boolean) {}
}
