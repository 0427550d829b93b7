package org.melmevik.oneconfig.api.ui.v1.internal.compat

import org.melmevik.design.ui.components.RadialMenuSounds
import org.melmevik.design.ui.components.RadialMenuState
import org.melmevik.design.ui.components.ReorderState
import org.melmevik.design.ui.components.Shortcut
import org.melmevik.design.ui.components.ShortcutGroup
import org.melmevik.oneconfig.api.ui.v1.components.SelectOpenStyle
import org.melmevik.oneconfig.api.ui.v1.components.SelectValueAlignment
import org.melmevik.oneconfig.api.ui.v1.components.SelectionRingTone
import org.melmevik.oneconfig.api.ui.v1.components.ShapeToken
import org.melmevik.oneconfig.api.ui.v1.components.ShortcutInput

// region shapes, surfaces, radio controls, scroll indicators

// Enum conversions match constants by name once, then index the cached list by ordinal.
private val selectionRingToneToKit: List<org.melmevik.design.ui.components.SelectionRingTone> by lazy {
    // Every old constant needs a kit constant with the same name, or valueOf throws
    // IllegalArgumentException. Since the list is lazy, that surfaces on the first conversion, not
    // when the file loads.
    SelectionRingTone.entries.map { org.melmevik.design.ui.components.SelectionRingTone.valueOf(it.name) }
}
/**
 * The reverse direction needs every kit constant to exist by name in the old enum, so a constant
 * added only to the kit makes toOld throw.
 */
private val selectionRingToneToOld: List<SelectionRingTone> by lazy {
    org.melmevik.design.ui.components.SelectionRingTone.entries.map { SelectionRingTone.valueOf(it.name) }
}
/**
 * Index i holds the kit constant for the old constant whose ordinal is i, because entries keeps
 * declaration order. For example, the third old constant (ordinal 2) reads element 2, whatever the
 * kit enum's own order is.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun SelectionRingTone.toKit(): org.melmevik.design.ui.components.SelectionRingTone =
    selectionRingToneToKit[ordinal]
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.SelectionRingTone.toOld(): SelectionRingTone =
    selectionRingToneToOld[ordinal]

// endregion

// region select and menu items

private val selectOpenStyleToKit: List<org.melmevik.design.ui.components.SelectOpenStyle> by lazy {
    // Renaming a constant in only one of the two enums breaks this name lookup.
    SelectOpenStyle.entries.map { org.melmevik.design.ui.components.SelectOpenStyle.valueOf(it.name) }
}
private val selectOpenStyleToOld: List<SelectOpenStyle> by lazy {
    org.melmevik.design.ui.components.SelectOpenStyle.entries.map { SelectOpenStyle.valueOf(it.name) }
}
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun SelectOpenStyle.toKit(): org.melmevik.design.ui.components.SelectOpenStyle =
    selectOpenStyleToKit[ordinal]
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.SelectOpenStyle.toOld(): SelectOpenStyle =
    selectOpenStyleToOld[ordinal]

private val selectValueAlignmentToKit: List<org.melmevik.design.ui.components.SelectValueAlignment> by lazy {
    SelectValueAlignment.entries.map { org.melmevik.design.ui.components.SelectValueAlignment.valueOf(it.name) }
}
private val selectValueAlignmentToOld: List<SelectValueAlignment> by lazy {
    org.melmevik.design.ui.components.SelectValueAlignment.entries.map { SelectValueAlignment.valueOf(it.name) }
}
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun SelectValueAlignment.toKit(): org.melmevik.design.ui.components.SelectValueAlignment =
    selectValueAlignmentToKit[ordinal]
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.SelectValueAlignment.toOld(): SelectValueAlignment =
    selectValueAlignmentToOld[ordinal]

// endregion

// region radial / reorder / shortcuts

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun RadialMenuSounds.toOld(): org.melmevik.oneconfig.api.ui.v1.components.RadialMenuSounds =
    KitCompat.old(this) {
        // Each sound slot converts on its own; a null slot stays null instead of failing the whole
        // conversion.
        org.melmevik.oneconfig.api.ui.v1.components.RadialMenuSounds(open?.toOld(), highlight?.toOld(), select?.toOld(), dismiss?.toOld())
    }

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.oneconfig.api.ui.v1.components.RadialMenuState.toKit(): RadialMenuState =
    kit

/**
 * The old state is constructed from this kit instance itself, not from a copy of its fields.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun RadialMenuState.toOld(): org.melmevik.oneconfig.api.ui.v1.components.RadialMenuState =
    KitCompat.old(this) { org.melmevik.oneconfig.api.ui.v1.components.RadialMenuState(this) }

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.oneconfig.api.ui.v1.components.ReorderState.toKit(): ReorderState =
    kit

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun ReorderState.toOld(): org.melmevik.oneconfig.api.ui.v1.components.ReorderState =
    KitCompat.old(this) { org.melmevik.oneconfig.api.ui.v1.components.ReorderState(this) }

private val shapeTokenToKit: List<org.melmevik.design.ui.components.ShapeToken> by lazy {
    ShapeToken.entries.map { org.melmevik.design.ui.components.ShapeToken.valueOf(it.name) }
}
private val shapeTokenToOld: List<ShapeToken> by lazy {
    org.melmevik.design.ui.components.ShapeToken.entries.map { ShapeToken.valueOf(it.name) }
}
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun ShapeToken.toKit(): org.melmevik.design.ui.components.ShapeToken =
    shapeTokenToKit[ordinal]
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.ShapeToken.toOld(): ShapeToken =
    shapeTokenToOld[ordinal]

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.oneconfig.api.ui.v1.components.Shortcut.toKit(): Shortcut =
    KitCompat.kit(this) { Shortcut(description, MappedList(inputs) { it.toKit() }) }

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun Shortcut.toOld(): org.melmevik.oneconfig.api.ui.v1.components.Shortcut =
    KitCompat.old(this) { org.melmevik.oneconfig.api.ui.v1.components.Shortcut(description, MappedList(inputs) { it.toOld() }) }

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.oneconfig.api.ui.v1.components.ShortcutGroup.toKit(): ShortcutGroup =
    KitCompat.kit(this) { ShortcutGroup(title, MappedList(shortcuts) { it.toKit() }) }

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun ShortcutGroup.toOld(): org.melmevik.oneconfig.api.ui.v1.components.ShortcutGroup =
    KitCompat.old(this) { org.melmevik.oneconfig.api.ui.v1.components.ShortcutGroup(title, MappedList(shortcuts) { it.toOld() }) }

/**
 * Inside each branch `this` is smart-cast, so toKit() resolves to the subtype's own extension
 * instead of recursing into this one. The when has no else, so adding a subtype stops compilation
 * here until it is handled.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun ShortcutInput.toKit(): org.melmevik.design.ui.components.ShortcutInput =
    when (this) {
        is ShortcutInput.Key -> toKit()
        is ShortcutInput.Arrows -> org.melmevik.design.ui.components.ShortcutInput.Arrows
        is ShortcutInput.Mouse -> toKit()
        is ShortcutInput.Label -> toKit()
    }

/**
 * Same dispatch in reverse: Arrows carries no data and maps straight to the old object, the other
 * subtypes go through their own toOld.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.ShortcutInput.toOld(): ShortcutInput =
    when (this) {
        is org.melmevik.design.ui.components.ShortcutInput.Key -> toOld()
        is org.melmevik.design.ui.components.ShortcutInput.Arrows -> ShortcutInput.Arrows
        is org.melmevik.design.ui.components.ShortcutInput.Mouse -> toOld()
        is org.melmevik.design.ui.components.ShortcutInput.Label -> toOld()
    }

/**
 * Only the label is carried over.
 */
@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun ShortcutInput.Key.toKit(): org.melmevik.design.ui.components.ShortcutInput.Key =
    KitCompat.kit(this) { org.melmevik.design.ui.components.ShortcutInput.Key(label) }

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun org.melmevik.design.ui.components.ShortcutInput.Key.toOld(): ShortcutInput.Key =
    KitCompat.old(this) { ShortcutInput.Key(label) }

// endregion
