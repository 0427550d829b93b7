package org.melmevik.oneconfig.api.hud.v1

import androidx.compose.runtime.snapshots.Snapshot
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmStatic
import org.melmevik.compose.render.PolyColor
import org.melmevik.oneconfig.api.config.v1.copy
import org.melmevik.oneconfig.api.platform.v1.Platform
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Default styles for a mod's HUDs, keyed by mod id.
 *
 * Setting a default re-skins every existing HUD of that mod, changing only the fields that still hold the previous
 * default (or the class's built-in style when there was none), so values the user changed are kept.
 */
@ExperimentalOneConfigUiApi
public object HudStyles {
    /** Per-mod default styles, keyed by mod id. Stored as deep copies. */
    private val defaults = ConcurrentHashMap<String, HudStyle>()

    /**
     * The style each HUD class had as built, captured once per class. Used as the baseline for a HUD when no previous
     * default is known.
     */
    private val builtInStyles = ConcurrentHashMap<Class<out Hud>, HudStyle>()

    /** A fresh style holding all built-in defaults. */
    @JvmStatic
    public val builtIn: HudStyle
        get() = HudStyle()

    /**
     * The default [style][HudStyle] set for [modId], or [builtIn] if none was set. Returns a fresh copy, so changing it
     * does not change the stored default.
     */
    @JvmStatic
    public fun getDefault(modId: String): HudStyle = defaults[modId]?.deepCopy() ?: HudStyle()

    /**
     * Sets the default [style][HudStyle] for [modId]. [style] and its colours are copied. If the stored default changed,
     * every existing HUD of the mod is re-skinned inside a mutable snapshot: each field still holding the previous default
     * (or the class's built-in style when there was none) takes the new value.
     */
    @JvmStatic
    public fun setDefault(modId: String, style: HudStyle) {
        // Copied first so later changes to the caller's style or its colours cannot alter the
        // stored default or the HUDs re-skinned from it.
        val new = style.deepCopy()
        val old = defaults.put(modId, new)
        // Re-skinning is skipped when the new default equals the old one. With no previous
        // default, old is null and the re-skin always runs, measured against each class's built-in
        // style.
        if (old == new) return
        // The mutable snapshot applies all field changes together when the block ends, so
        // observers never see a half-re-skinned HUD.
        Snapshot.withMutableSnapshot { forEachHud(modId) { applyStyle(it, old, new) } }
    }

    /**
     * Runs [block] once on every [Hud] under [modId], inside a mutable snapshot.
     */
    @JvmStatic
    public fun applyToAll(modId: String, block: (Hud) -> Unit) {
        Snapshot.withMutableSnapshot { forEachHud(modId, block) }
    }

    /**
     * Applies the default currently set for [hud]'s mod, measured against its class's built-in style. No-op when the HUD
     * has no config id or no default was set for it.
     */
    internal fun applyDefaultTo(hud: Hud) {
        val id = hud.configId ?: return
        // A null old value makes the class's built-in style the baseline.
        defaults[id]?.let { applyStyle(hud, null, it) }
    }

    /**
     * Records [hud]'s current [style][HudStyle] as the built-in style of its class. Does nothing if one is already
     * recorded for that class.
     */
    internal fun captureBuiltIn(hud: Hud) {
        // The check avoids building and copying a style when the class is already recorded.
        // putIfAbsent keeps the first capture if two threads race.
        if (builtInStyles.containsKey(hud.javaClass)) return
        builtInStyles.putIfAbsent(hud.javaClass, styleOf(hud))
    }

    /** The [style][HudStyle] a HUD currently has, with its colours copied. */
    private fun styleOf(hud: Hud): HudStyle = HudStyle(
        font = hud.font,
        textColor = hud.textPolyColor.copy(),
        shadow = hud.showShadow,
        shadowColor = hud.shadowPolyColor.copy(),
        background = hud.showBackground,
        backgroundColor = hud.bgPolyColor.copy(),
        border = hud.borderEnabled,
        borderColor = hud.borderPolyColor.copy(),
        borderSize = hud.borderSize,
        radius = hud.bgRadius,
        scale = hud.customScale,
        textScale = hud.textScale,
        textWeight = hud.textWeight,
        caseType = hud.caseType,
        textBold = hud.textBold,
        textItalic = hud.textItalic,
        textUnderline = hud.textUnderline,
        shadowOffsetX = hud.shadowOffsetX,
        shadowOffsetY = hud.shadowOffsetY,
        paddingTop = hud.padTop,
        paddingBottom = hud.padBottom,
        paddingLeft = hud.padLeft,
        paddingRight = hud.padRight,
        useGuiScale = hud.useGuiScale,
        fontFamily = hud.fontFamily
    )

    /**
     * Calls [block] once for each [Hud] with [modId]: first those from the providers, then the active instances. A HUD
     * found in both is visited only once. Both lists are copied before iterating.
     */
    private inline fun forEachHud(modId: String, block: (Hud) -> Unit) {
        // Identity-based, so two distinct HUDs that compare equal are both visited, while one
        // instance found in both lists is visited once.
        val seen = Collections.newSetFromMap(IdentityHashMap<Hud, Boolean>())
        // The snapshot copy lets block register or remove HUDs without disturbing this iteration.
        for (hud in HudManager.providers().toList()) if (hud.configId == modId && seen.add(hud)) block(hud)
        for (hud in HudManager.activeInstances.toList()) if (hud.configId == modId && seen.add(hud)) block(hud)
    }

    /**
     * Applies [style] to [hud] field by field, only where the HUD still holds the value of [old] (or, when [old] is null,
     * of its class's built-in style); fields that differ are kept. Background fields apply only to HUDs with a background,
     * border fields only to those that also have a border. Turning off GUI scaling fixes the scale at the current GUI
     * scale, or 1 when that is not positive.
     */
    private fun applyStyle(hud: Hud, old: HudStyle?, style: HudStyle) {
        // Baseline order: the previous default, then the class's captured built-in style, then a
        // fresh HudStyle if the class was never captured.
        val base = old ?: builtInStyles[hud.javaClass] ?: HudStyle()
        fun <T> kept(current: T, pick: (HudStyle) -> T) = current == pick(base)
        fun keptColor(current: PolyColor, pick: (HudStyle) -> PolyColor) = current.sameAs(pick(base))
        // Font and family form a pair. They are replaced only when both still match the baseline,
        // so a user's change to either one keeps both.
        if (kept(hud.font) { it.font } && kept(hud.fontFamily) { it.fontFamily }) {
            hud.font = style.font
            hud.fontFamily = style.fontFamily
        }
        if (keptColor(hud.textPolyColor) { it.textColor }) hud.textPolyColor = style.textColor
        if (kept(hud.showShadow) { it.shadow }) hud.showShadow = style.shadow
        if (keptColor(hud.shadowPolyColor) { it.shadowColor }) hud.shadowPolyColor = style.shadowColor
        // Background fields are skipped on HUDs without a background, so those HUDs never take a
        // background style they cannot show.
        if (hud.hasBackground()) {
            if (kept(hud.showBackground) { it.background }) hud.showBackground = style.background
            if (keptColor(hud.bgPolyColor) { it.backgroundColor }) hud.bgPolyColor = style.backgroundColor
            if (hud.hasBorder()) {
                if (kept(hud.borderEnabled) { it.border }) hud.borderEnabled = style.border
                if (keptColor(hud.borderPolyColor) { it.borderColor }) hud.borderPolyColor = style.borderColor
                if (kept(hud.borderSize) { it.borderSize }) hud.borderSize = style.borderSize
            }
            // Radius depends only on having a background, not on having a border.
            if (kept(hud.bgRadius) { it.radius }) hud.bgRadius = style.radius
        }
        if (kept(hud.padTop) { it.getTop() }) hud.padTop = style.getTop()
        if (kept(hud.padBottom) { it.getBottom() }) hud.padBottom = style.getBottom()
        if (kept(hud.padLeft) { it.getLeft() }) hud.padLeft = style.getLeft()
        if (kept(hud.padRight) { it.getRight() }) hud.padRight = style.getRight()
        if (kept(hud.customScale) { it.scale }) hud.customScale = style.scale
        if (kept(hud.textScale) { it.textScale }) hud.textScale = style.textScale
        if (kept(hud.textWeight) { it.textWeight }) hud.textWeight = style.textWeight
        if (kept(hud.caseType) { it.caseType }) hud.caseType = style.caseType
        if (kept(hud.textBold) { it.textBold }) hud.textBold = style.textBold
        if (kept(hud.textItalic) { it.textItalic }) hud.textItalic = style.textItalic
        if (kept(hud.textUnderline) { it.textUnderline }) hud.textUnderline = style.textUnderline
        if (kept(hud.shadowOffsetX) { it.shadowOffsetX }) hud.shadowOffsetX = style.shadowOffsetX
        if (kept(hud.shadowOffsetY) { it.shadowOffsetY }) hud.shadowOffsetY = style.shadowOffsetY
        // The extra inequality check skips the GUI-scale handling when the value would not change.
        if (kept(hud.useGuiScale) { it.useGuiScale } && hud.useGuiScale != style.useGuiScale) {
            // fixedGuiScale is set before useGuiScale is turned off, so the fixed scale is already
            // in place when it starts to apply. A GUI scale of 0 (or any non-positive value) gives
            // 1f.
            if (!style.useGuiScale) {
                val guiScale = Platform.compatibility().options().guiScale
                hud.fixedGuiScale = if (guiScale > 0f) guiScale else 1f
            }
            hud.useGuiScale = style.useGuiScale
        }
    }

    /**
     * A per-side padding of null falls back to the uniform padding. For example, paddingTop = null
     * with padding = 4 gives 4.
     */
    private fun HudStyle.getTop() = paddingTop ?: padding
    private fun HudStyle.getBottom() = paddingBottom ?: padding
    private fun HudStyle.getLeft() = paddingLeft ?: padding
    private fun HudStyle.getRight() = paddingRight ?: padding

    /** Compares the colour value, chroma and chroma speed of two colours. */
    private fun PolyColor.sameAs(other: PolyColor) =
        rawArgb == other.rawArgb && chroma == other.chroma && chromaSpeed == other.chromaSpeed

    /** Copies a style together with its colours, so changes to one instance don't reach the other. */
    private fun HudStyle.deepCopy() = copy(
        textColor = textColor.copy(),
        shadowColor = shadowColor.copy(),
        backgroundColor = backgroundColor.copy(),
        borderColor = borderColor.copy(),
    )
}
