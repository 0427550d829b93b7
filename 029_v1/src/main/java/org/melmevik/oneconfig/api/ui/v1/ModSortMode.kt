/*
 * Describes one selectable sort option by id, icon, display text and a callback run on selection.
 * Text is stored as PageText and translated on each read, so each read reflects the translation at
 * that moment. Callers may pass plain strings instead, which are wrapped as literals.
 */
package org.melmevik.oneconfig.api.ui.v1

import org.melmevik.oneconfig.api.ui.v1.page.PageText
import org.melmevik.oneconfig.api.ui.v1.page.translate

@ExperimentalOneConfigUiApi
public class ModSortMode(
    public val id: String,
    public val icon: String,
    title: PageText,
    confirmation: PageText? = null,
    confirmLabel: PageText? = null,
    public val onSelect: () -> Unit,
) {
    /**
     * Raw text is kept here; the String title property below calls translate() on every get
     * instead of caching.
     */
    public val titleText: PageText = title
    public val confirmationText: PageText? = confirmation
    public val confirmLabelText: PageText? = confirmLabel

    /**
     * Creates a new sort mode with literal text values.
     */
    public constructor(
        id: String,
        icon: String,
        title: String,
        confirmation: String? = null,
        confirmLabel: String? = null,
        onSelect: () -> Unit,
    ) : this(
        id = id,
        icon = icon,
        title = PageText.literal(title),
        confirmation = confirmation?.let { PageText.literal(it) },
        confirmLabel = confirmLabel?.let { PageText.literal(it) },
        onSelect = onSelect,
    )

    public val title: String get() = titleText.translate()
    /**
     * Null whenever no confirmation text was supplied; confirmLabel behaves the same.
     */
    public val confirmation: String? get() = confirmationText?.translate()
    public val confirmLabel: String? get() = confirmLabelText?.translate()

    /**
     * Kept for binary compatibility; hidden from Kotlin callers.
     */
    @Deprecated(
        message = "Use the constructor that takes confirmLabel",
        level = DeprecationLevel.HIDDEN,
    )
    /**
     * Also emits a JVM overload without the confirmation argument, which then defaults to null.
     */
    @JvmOverloads
    public constructor(
        id: String,
        icon: String,
        title: String,
        confirmation: String? = null,
        onSelect: () -> Unit,
    ) : this(id, icon, title, confirmation, null, onSelect)
}
