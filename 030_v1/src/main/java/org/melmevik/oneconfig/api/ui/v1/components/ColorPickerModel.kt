package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.ui.graphics.Color
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.InternalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.internal.compat.KitCompat

@Deprecated(
    "Moved to design-ui as org.melmevik.design.ui.components.ColorPickerModel. This will be removed in a later release.",
    ReplaceWith("ColorPickerModel", "org.melmevik.design.ui.components.ColorPickerModel"),
)
@ExperimentalOneConfigUiApi
open class ColorPickerModel private constructor(
    private val delegate: org.melmevik.design.ui.components.ColorPickerModel?,
    unused: Unit,
) {
    /**
     * Leaves the delegate null, so a subclass must override color, chroma, chromaSpeed, gradient
     * and set, or they throw IllegalArgumentException.
     */
    protected constructor() : this(null, Unit)
    constructor(
        kit: org.melmevik.design.ui.components.ColorPickerModel,
    ) : this(
        delegate = kit,
        unused = Unit,
    )

    constructor(
        initialColor: Color,
        hasAlpha: Boolean,
    ) : this(
        delegate = org.melmevik.design.ui.components.ColorPickerModel(initialColor, hasAlpha),
        unused = Unit,
    )

    /**
     * Alpha is enabled by default.
     */
    constructor(initialColor: Color) : this(initialColor, true)

    open val color: Color get() = requireNotNull(delegate).color
    open val chroma: Boolean get() = requireNotNull(delegate).chroma
    open val chromaSpeed: Float get() = requireNotNull(delegate).chromaSpeed
    open val gradient: Color? get() = requireNotNull(delegate).gradient

    open fun set(color: Color) {
        requireNotNull(delegate).set(color)
    }

    @InternalOneConfigUiApi
    val implementation: ColorPickerModel get() = this

    // Subclasses that override the model are adapted instead of using the delegate directly.
    internal fun kitModel(): org.melmevik.design.ui.components.ColorPickerModel =
        delegate?.takeIf { !overridesModel.get(javaClass) } ?: KitCompat.kit(this) { OldColorPickerModel(this) }
}
