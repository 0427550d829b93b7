package org.melmevik.oneconfig.api.ui.v1.page

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Deep-link target for an external mod's config screen, optionally narrowed
 * to a [category].
 */
@ExperimentalOneConfigUiApi
class ModConfigTarget(
    val modId: String,
    val category: String?,
) {
    override fun equals(other: Any?): Boolean =
        this === other || other is ModConfigTarget && other.modId == modId && other.category == category

    /**
     * Combines both fields that equals compares, and a null category adds 0, so equal targets
     * always hash alike.
     */
    override fun hashCode(): Int = 31 * modId.hashCode() + (category?.hashCode() ?: 0)

    override fun toString(): String = "ModConfigTarget(modId=$modId, category=$category)"
}
