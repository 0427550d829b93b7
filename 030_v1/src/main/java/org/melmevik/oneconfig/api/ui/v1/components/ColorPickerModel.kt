/*
 * Adapts the design-ui color picker model to the older API. The public constructors store a
 * design-ui model, and the getters and set forward to it. The protected constructor leaves the
 * delegate null, so every member throws IllegalArgumentException from requireNotNull unless a
 * subclass overrides it. kitModel returns the stored delegate only when the class overrides none
 * of the model members. Otherwise it goes through KitCompat.kit with an OldColorPickerModel
 * factory, so that a subclass's overrides are the ones used.
 */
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
     * For subclasses: the delegate stays null, so the subclass must override color, chroma,
     * chromaSpeed, gradient and set.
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
     * hasAlpha defaults to true.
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

/**
 * These are the JVM names of the model members that count as an override.
 */
private val modelMembers = setOf("getColor", "getChroma", "getChromaSpeed", "getGradient", "set")

// Per subclass: whether any class between it and ColorPickerModel declares one of the model members itself
private val overridesModel = object : ClassValue<Boolean>() {
    // Walks from type up through its superclasses, stopping before ColorPickerModel, so the base
    // class itself yields false. Example: if B extends A, A extends ColorPickerModel, and A
    // declares getColor, then B yields true. ClassValue caches the result per class.
    override fun computeValue(type: Class<*>): Boolean =
        generateSequence<Class<*>>(type) { it.superclass }
            .takeWhile { it != ColorPickerModel::class.java }
            .any { owner ->
                owner.declaredMethods.any {
                    // Synthetic and bridge methods are skipped. Members whose signature uses the
                    // value class Color get a dash suffix on their JVM name, so only the part
                    // before the dash is compared.
                    !it.isSynthetic && !it.isBridge && it.name.substringBefore('-') in modelMembers
                }
            }
}
