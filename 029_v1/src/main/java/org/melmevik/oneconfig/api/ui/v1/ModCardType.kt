/*
 * Describes a mod card category by its id, title, optional icon, priority and default collapsed
 * state. The primary constructor takes a PageText title, and the secondary one wraps a plain
 * string in a literal PageText. Equality and hashing use only the id, so two types with the same
 * id but different titles or priorities are equal.
 */
package org.melmevik.oneconfig.api.ui.v1

import org.melmevik.oneconfig.api.ui.v1.page.PageText
import org.melmevik.oneconfig.api.ui.v1.page.translate
import kotlin.jvm.JvmOverloads

class ModCardType @ExperimentalOneConfigUiApi @JvmOverloads constructor(
    val id: String,
    title: PageText,
    val icon: String? = null,
    val priority: Int = 0,
    val collapsedByDefault: Boolean = false,
) {
    @JvmOverloads
    constructor(
        id: String,
        title: String,
        icon: String? = null,
        priority: Int = 0,
        collapsedByDefault: Boolean = false,
    ) : this(
        id = id,
        title = PageText.literal(title),
        icon = icon,
        priority = priority,
        collapsedByDefault = collapsedByDefault,
    )

    @ExperimentalOneConfigUiApi
    val titleText: PageText = title

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ModCardType) return false
        return other.id == id
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

    override fun toString(): String {
        return "ModCardType(id=$id, title=${title}, priority=$priority, collapsedByDefault=$collapsedByDefault)"
    }

    /**
     * Computed by translate() on each access rather than stored.
     */
    val title: String
        get() = titleText.translate()
}
