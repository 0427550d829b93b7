/*
 * Keybind options need no data beyond what OptionData provides.
 */
package org.melmevik.oneconfig.internal.ui.api.settings

import org.melmevik.oneconfig.api.config.v1.Property

class KeybindOptionData(prop: Property<*>) : OptionData(prop)
