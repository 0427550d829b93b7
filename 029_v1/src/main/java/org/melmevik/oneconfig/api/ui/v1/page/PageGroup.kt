package org.melmevik.oneconfig.api.ui.v1.page

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Categorical grouping for pages in the sidebar. Groups are equal when
 * their ids are equal.
 *
 * @param id      namespaced unique id (e.g. `"oneconfig:mods_and_options"`).
 * @param title   localized display name shown as the section header.
 * @param order   sort key; lower renders first.
 */
@ExperimentalOneConfigUiApi
class PageGroup(
    val id: String,
    val title: PageText,
    val order: Int,
) {
    /**
     * Identity is the id alone. Two groups with the same id but different title or order compare
     * equal, yet sorting still reads each page's own group order.
     */
    override fun equals(other: Any?): Boolean = this === other || other is PageGroup && other.id == id

    override fun hashCode(): Int = id.hashCode()

    override fun toString(): String = "PageGroup(id=$id, order=$order)"

    companion object {
        @JvmField
        val MODS_AND_OPTIONS: PageGroup = PageGroup(
            id = "oneconfig:mods_and_options",
            title = PageText.translatable("oneconfig.pagegroup.mods_and_options", "Mods & Options"),
            order = 100,
        )

        /** Theme / appearance customization. */
        @JvmField
        val PERSONALIZATION: PageGroup = PageGroup(
            id = "oneconfig:personalization",
            title = PageText.translatable("oneconfig.pagegroup.personalization", "Personalization"),
            order = 200,
        )

        /** OneConfig-owned pages. */
        @JvmField
        val ONECONFIG: PageGroup = PageGroup(
            id = "oneconfig:oneconfig",
            title = PageText.translatable("oneconfig.pagegroup.oneconfig", "OneConfig"),
            order = 300,
        )

        /** Creates a group after checking that [id] is namespaced. */
        @JvmStatic
        fun create(id: String, title: PageText, order: Int): PageGroup {
            // The public constructor does not run this check. Create throws
            // IllegalArgumentException for an id with no namespace, such as "personalization".
            OneConfigPages.requireNamespacedId(id)
            return PageGroup(id, title, order)
        }
    }
}
