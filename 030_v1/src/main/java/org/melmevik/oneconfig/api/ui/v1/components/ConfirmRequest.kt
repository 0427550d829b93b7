/*
 * Wraps a design-ui confirmation request. Every property and action reads or calls kit at the
 * moment of use, so isPending always reflects the live request.
 */
package org.melmevik.oneconfig.api.ui.v1.components

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.toOld

/** A confirmation request that can be confirmed or cancelled. */
@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.ConfirmRequest. This will be removed in a later release.",
    ReplaceWith("ConfirmRequest", "org.melmevik.design.ui.components.ConfirmRequest"),
)
@ExperimentalOneConfigUiApi
class ConfirmRequest private constructor(
    internal val kit: org.melmevik.design.ui.components.ConfirmRequest,
    unused: Unit,
) {
    /**
     * The private constructor takes an extra Unit so that its signature differs from this public
     * one while it still declares the internal kit property.
     */
    constructor(kit: org.melmevik.design.ui.components.ConfirmRequest) : this(kit, Unit)

    val title get() = kit.title
    val text get() = kit.text
    val confirmLabel get() = kit.confirmLabel
    /**
     * The style is converted back to the older ControlStyle on each read.
     */
    val style get() = kit.style.toOld()
    val icon get() = kit.icon
    val isPending get() = kit.isPending

    fun confirm() = kit.confirm()

    fun cancel() = kit.cancel()
}
