package org.melmevik.oneconfig.internal.ui.api.settings

import org.melmevik.oneconfig.api.config.v1.Property
import org.melmevik.oneconfig.api.config.v1.TreeList
import org.melmevik.oneconfig.internal.ui.components.translated

/** A [TreeList]: a list of entries, each with its own sub-menu of options. */
class TreeListOptionData(prop: Property<*>) : OptionData(prop) {
    val list: TreeList<*> get() = TreeList.of(prop)!!

    val addText: Any
        get() = prop.getMetadata<Any?>("addText") ?: translated("oneconfig.list.add", "Add")
}
