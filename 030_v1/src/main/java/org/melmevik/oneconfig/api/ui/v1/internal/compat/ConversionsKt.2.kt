package org.melmevik.oneconfig.api.ui.v1.internal.compat

import org.melmevik.oneconfig.api.ui.v1.components.ShortcutInput
import org.melmevik.oneconfig.api.ui.v1.components.ShortcutSheetDensity
import org.melmevik.oneconfig.api.ui.v1.components.StatusMessage
import org.melmevik.oneconfig.api.ui.v1.components.SurfaceKind
import org.melmevik.oneconfig.api.ui.v1.components.TabActivation
import org.melmevik.oneconfig.api.ui.v1.components.TabBadgePlacement
import org.melmevik.oneconfig.api.ui.v1.components.TabStyle
import org.melmevik.oneconfig.api.ui.v1.theme.ThemeBuilder
import org.melmevik.oneconfig.api.ui.v1.theme.ThemeStyle
import org.melmevik.design.ui.components.ShortcutInput as InternalShortcutInput
import org.melmevik.design.ui.components.ShortcutSheetDensity as InternalShortcutSheetDensity
import org.melmevik.design.ui.components.StatusMessage as InternalStatusMessage
import org.melmevik.design.ui.components.SurfaceKind as InternalSurfaceKind
import org.melmevik.design.ui.components.TabActivation as InternalTabActivation
import org.melmevik.design.ui.components.TabBadgePlacement as InternalTabBadgePlacement
import org.melmevik.design.ui.components.TabStyle as InternalTabStyle
import org.melmevik.design.ui.theme.ThemeBuilder as InternalThemeBuilder
import org.melmevik.design.ui.theme.ThemeStyle as InternalThemeStyle

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun ShortcutInput.Label.toKit(): InternalShortcutInput.Label =
    KitCompat.kit(this) { InternalShortcutInput.Label(text) }

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun InternalShortcutInput.Label.toOld(): ShortcutInput.Label =
    KitCompat.old(this) { ShortcutInput.Label(text) }

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun ShortcutInput.Mouse.toKit(): InternalShortcutInput.Mouse =
    KitCompat.kit(this) { InternalShortcutInput.Mouse(gesture.toKit(), label) }

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun InternalShortcutInput.Mouse.toOld(): ShortcutInput.Mouse =
    KitCompat.old(this) { ShortcutInput.Mouse(gesture.toOld(), label) }

// Enum lookup tables: constants are matched by name and indexed by the source ordinal.
private val shortcutSheetDensityToKit by lazy {
    // Each list holds one entry per old constant in declaration order, so index i is the kit
    // constant named like ShortcutSheetDensity.entries[i]. For example, the third old constant is
    // found at index 2, whatever its ordinal on the kit side.
    ShortcutSheetDensity.entries.map { InternalShortcutSheetDensity.valueOf(it.name) }
}

private val shortcutSheetDensityToOld by lazy {
    // valueOf throws IllegalArgumentException on first access if a kit constant has no old
    // constant of the same name. The lazy then runs the initializer again and throws again on each
    // later call.
    InternalShortcutSheetDensity.entries.map { ShortcutSheetDensity.valueOf(it.name) }
}

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun ShortcutSheetDensity.toKit(): InternalShortcutSheetDensity = shortcutSheetDensityToKit[this.ordinal]

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun InternalShortcutSheetDensity.toOld(): ShortcutSheetDensity = shortcutSheetDensityToOld[this.ordinal]

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun StatusMessage.toKit(): InternalStatusMessage = this.kit

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun InternalStatusMessage.toOld(): StatusMessage = KitCompat.old(this) { StatusMessage(this) }

private val surfaceKindToKit by lazy {
    SurfaceKind.entries.map { InternalSurfaceKind.valueOf(it.name) }
}

private val surfaceKindToOld by lazy {
    InternalSurfaceKind.entries.map { SurfaceKind.valueOf(it.name) }
}

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun SurfaceKind.toKit(): InternalSurfaceKind = surfaceKindToKit[this.ordinal]

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun InternalSurfaceKind.toOld(): SurfaceKind = surfaceKindToOld[this.ordinal]

private val tabActivationToKit by lazy {
    TabActivation.entries.map { InternalTabActivation.valueOf(it.name) }
}

private val tabActivationToOld by lazy {
    InternalTabActivation.entries.map { TabActivation.valueOf(it.name) }
}

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun TabActivation.toKit(): InternalTabActivation = tabActivationToKit[this.ordinal]

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun InternalTabActivation.toOld(): TabActivation = tabActivationToOld[this.ordinal]

private val tabBadgePlacementToKit by lazy {
    TabBadgePlacement.entries.map { InternalTabBadgePlacement.valueOf(it.name) }
}

private val tabBadgePlacementToOld by lazy {
    InternalTabBadgePlacement.entries.map { TabBadgePlacement.valueOf(it.name) }
}

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun TabBadgePlacement.toKit(): InternalTabBadgePlacement = tabBadgePlacementToKit[this.ordinal]

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun InternalTabBadgePlacement.toOld(): TabBadgePlacement = tabBadgePlacementToOld[this.ordinal]

private val tabStyleToKit by lazy {
    TabStyle.entries.map { InternalTabStyle.valueOf(it.name) }
}

private val tabStyleToOld by lazy {
    InternalTabStyle.entries.map { TabStyle.valueOf(it.name) }
}

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun TabStyle.toKit(): InternalTabStyle = tabStyleToKit[this.ordinal]

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun InternalTabStyle.toOld(): TabStyle = tabStyleToOld[this.ordinal]

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun ThemeBuilder.toKit(): InternalThemeBuilder = this.kit

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun InternalThemeBuilder.toOld(): ThemeBuilder = KitCompat.old(this) { ThemeBuilder(this) }

private val themeStyleToKit by lazy {
    ThemeStyle.entries.map { InternalThemeStyle.valueOf(it.name) }
}

private val themeStyleToOld by lazy {
    InternalThemeStyle.entries.map { ThemeStyle.valueOf(it.name) }
}

@Deprecated("Part of the old OneConfig UI kit. This will be removed in a later release.")
fun ThemeStyle.toKit(): InternalThemeStyle = themeStyleToKit[this.ordinal]
