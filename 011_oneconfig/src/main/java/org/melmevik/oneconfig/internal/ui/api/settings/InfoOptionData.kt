package org.melmevik.oneconfig.internal.ui.api.settings

import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.internal.ui.components.localizedString

/** A banner: its [type] from the "type" metadata (a name of [Type]), the option's title as heading and its text. */
class InfoOptionData(prop: Property<*>) : OptionData(prop) {
    enum class Type { Info, Success, Warning, Error }

    val type: Type
        get() = when (val t = prop.getMetadata<Any?>("type")) {
            is Type -> t
            is Enum<*> -> Type.entries.firstOrNull { it.name.equals(t.name, true) } ?: Type.Info
            is String -> Type.entries.firstOrNull { it.name.equals(t, true) } ?: Type.Info
            else -> Type.Info
        }

    val heading: Any get() = title

    val body: String?
        get() = (description?.toString() ?: localizedString(prop.getMetadata("textKey"), prop.getMetadata("text")))
            .takeIf { it.isNotBlank() }
}
