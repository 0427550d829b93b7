package org.melmevik.oneconfig.internal.ui.components

/**
 * Only segments is required; every other field defaults to null.
 */
private data class HeaderTitle(
    val segments: List<TitleSegment>,
    val authors: String? = null,
    val credits: String? = null,
    val version: String? = null,
    val openOriginalScreen: Runnable? = null,
    val configId: String? = null,
)
