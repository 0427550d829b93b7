package org.melmevik.oneconfig.internal.ui.api

import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.toggle.v1.ModToggle

/** A mod's on/off switch that is one of its own boolean options. */
class PropertyModToggle(val property: Property<Boolean>) : ModToggle {
    override fun isEnabled(): Boolean = property.get() == true

    override fun setEnabled(enabled: Boolean) {
        property.set(enabled)
    }
}
