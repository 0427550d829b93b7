/*
 * Forwards every colour read and write to a delegate model that createColorPickerModel builds when
 * a public constructor is used. A subclass made through the protected constructor has no delegate,
 * so it must override each open member; any member it leaves alone throws from requireNotNull.
 */
package org.melmevik.design.ui.components

import androidx.compose.ui.graphics.Color
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.InternalDesignUiApi
import org.melmevik.design.ui.internal.components.createColorPickerModel

@ExperimentalDesignUiApi
open class ColorPickerModel private constructor(
    private val delegate: ColorPickerModel?,
    @Suppress("UNUSED_PARAMETER") marker: Unit,
) {
    /**
     * Leaves the delegate null, so implementation returns the subclass itself.
     */
    protected constructor() : this(null, Unit)

    constructor(
        initialColor: Color,
        hasAlpha: Boolean,
    ) : this(createColorPickerModel(initialColor.opaqueUnless(hasAlpha), hasAlpha, false, 1f, null), Unit)

    constructor(initialColor: Color) : this(initialColor, true)

    open val color: Color get() = requireNotNull(delegate).color
    open val chroma: Boolean get() = requireNotNull(delegate).chroma
    open val chromaSpeed: Float get() = requireNotNull(delegate).chromaSpeed
    open val gradient: Color? get() = requireNotNull(delegate).gradient
    open fun set(color: Color): Unit = requireNotNull(delegate).set(color)

    @InternalDesignUiApi
    val implementation: ColorPickerModel get() = delegate ?: this
}
