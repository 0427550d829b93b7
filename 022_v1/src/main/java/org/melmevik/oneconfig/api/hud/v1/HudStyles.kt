package org.melmevik.oneconfig.api.hud.v1

import androidx.compose.runtime.snapshots.Snapshot
import org.melmevik.compose.render.PolyColor
import org.melmevik.oneconfig.api.config.v1.copy
import org.melmevik.oneconfig.api.platform.v1.Platform
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.ConcurrentHashMap

/**
 * Default styles for HUDs, one per mod, so all of a mod's HUDs are styled
 * together. The last default set for a mod wins. Look up a value with
 * [getDefault]; change several of a mod's HUDs at once with [applyToAll].
 */
@ExperimentalOneConfigUiApi
object HudStyles {

	private val defaults = ConcurrentHashMap<String, HudStyle>()

	/**
	 * A [HudStyle] with every value at its default.
	 * [getDefault] falls back to the same values for any mod without a default of its own.
	 */
	@JvmStatic
	val builtIn: HudStyle
		get() = HudStyle()

	/**
	 * A copy of the default style registered for [modId], or a [HudStyle] with its default values.
	 */
	@JvmStatic
	fun getDefault(modId: String): HudStyle = defaults[modId]?.let(::deepCopy) ?: HudStyle()

	/**
	 * Registers a copy of [style] as the default for [modId]. If it differs from
	 * the previous default, it is applied to the mod's HUDs against that previous
	 * style, so values a HUD has changed away from it are kept.
	 */
	@JvmStatic
	fun setDefault(modId: String, style: HudStyle) {
		// The caller's style is copied, so later changes to that object do not alter the stored
		// default.
		val next = deepCopy(style)
		// The new default is stored before any HUD is touched. On a first registration `previous`
		// is null, so HUDs are measured from their class's built-in style.
		val previous = defaults.put(modId, next)
		// When the new default equals the old one, no HUD is restyled.
		if (previous == next) return

		Snapshot.withMutableSnapshot {
			forEachHud(modId) { hud -> applyStyle(hud, previous, next) }
		}
	}

	/**
	 * Runs [block] over every HUD from [modId] - its providers and the active
	 * instances - inside a single Compose snapshot, so the changes are applied
	 * together. A HUD found twice is only touched once.
	 */
	@JvmStatic
	fun applyToAll(modId: String, block: (Hud) -> Unit) {
		Snapshot.withMutableSnapshot {
			forEachHud(modId, block)
		}
	}

	/**
	 * Applies the default of [hud]'s mod to it, measured from the built-in style
	 * of the HUD's class. Does nothing if the mod has no default.
	 */
	internal fun applyDefaultTo(hud: Hud) {
		// A HUD without a `configId` belongs to no mod and is left alone.
		val modId = hud.configId ?: return
		val style = defaults[modId] ?: return

		applyStyle(hud, null, style)
	}

	/**
	 * Records [hud]'s current style as the built-in style of its class; the
	 * first capture per class wins.
	 */
	internal fun captureBuiltIn(hud: Hud) {
		// This check skips building a style for a class that is already recorded. `putIfAbsent`
		// still keeps the first capture if two calls race.
		if (builtInStyles.containsKey(hud.javaClass)) return

		builtInStyles.putIfAbsent(hud.javaClass, styleOf(hud))
	}

	// The built-in style per HUD class, used as the starting point when a HUD
	// has no previous style to be measured from.
	private val builtInStyles = ConcurrentHashMap<Class<out Hud>, HudStyle>()

	/**
	 * The colours are copied, so a captured style does not follow later edits to the HUD's own
	 * colours.
	 */
	private fun styleOf(hud: Hud): HudStyle =
		HudStyle(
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
		)

	// Every HUD from `modId`, once: the providers first, then the active
	// instances, deduped by identity. Both collections are copied before
	// iterating.
	private inline fun forEachHud(modId: String, block: (Hud) -> Unit) {
		// This set dedupes by identity, so two distinct HUDs that compare equal are both visited,
		// while one HUD in both collections is visited once.
		val done = Collections.newSetFromMap(IdentityHashMap<Hud, Boolean>())

		// Iterating a copy lets `block` register or remove HUDs without disturbing this loop.
		HudManager.providers().toList()
			.forEach { hud -> if (hud.configId == modId && done.add(hud)) block(hud) }

		HudManager.activeInstances.toList()
			.forEach { hud -> if (hud.configId == modId && done.add(hud)) block(hud) }
	}

	// Like-for-like: apply `to` to every property the HUD still holds its `from`
	// value for. A property the user hasn't changed still matches its `from`
	// entry and is restyled; one they changed differs and is kept.
	// Background settings and the radius are only touched when the HUD has a
	// background, and border settings only when it also has a border.
	//
	// `from` is the previous style, or else the built-in style captured for the
	// HUD's class, or else a default HudStyle.
	private fun applyStyle(hud: Hud, previous: HudStyle?, to: HudStyle) {
		val from = previous ?: builtInStyles[hud.javaClass] ?: HudStyle()

		// Example: if `from.scale` is 1 and the HUD's scale is still 1, it becomes `to.scale`. A
		// user-set 1.5 is kept.
		fun <T> kept(current: T, pick: (HudStyle) -> T): Boolean = current == pick(from)
		// Colours go through `sameAs`, so a copied colour with the same value still counts as
		// unchanged.
		fun keptColor(current: PolyColor, pick: (HudStyle) -> PolyColor): Boolean = sameAs(current, pick(from))

		if (kept(hud.font) { it.font }) hud.font = to.font
		if (keptColor(hud.textPolyColor) { it.textColor }) hud.setTextPolyColor(to.textColor)
		if (kept(hud.showShadow) { it.shadow }) hud.showShadow = to.shadow
		if (keptColor(hud.shadowPolyColor) { it.shadowColor }) hud.setShadowPolyColor(to.shadowColor)

		// A HUD without a background keeps its background, border and radius settings untouched.
		if (hud.hasBackground()) {
			if (kept(hud.showBackground) { it.background }) hud.showBackground = to.background
			if (keptColor(hud.bgPolyColor) { it.backgroundColor }) hud.setBgPolyColor(to.backgroundColor)

			if (hud.hasBorder()) {
				if (kept(hud.borderEnabled) { it.border }) hud.borderEnabled = to.border
				if (keptColor(hud.borderPolyColor) { it.borderColor }) hud.setBorderPolyColor(to.borderColor)
				if (kept(hud.borderSize) { it.borderSize }) hud.borderSize = to.borderSize
			}
			// The radius depends only on the background, not on the border.
			if (kept(hud.bgRadius) { it.radius }) hud.bgRadius = to.radius
		}

		// Padding is compared through the fallback. Example: with `paddingTop` null and `padding`
		// 4, a top padding of 4 counts as unchanged.
		if (kept(hud.padTop) { getTop(it) }) hud.padTop = getTop(to)
		if (kept(hud.padBottom) { getBottom(it) }) hud.padBottom = getBottom(to)
		if (kept(hud.padLeft) { getLeft(it) }) hud.padLeft = getLeft(to)
		if (kept(hud.padRight) { getRight(it) }) hud.padRight = getRight(to)

		if (kept(hud.customScale) { it.scale }) hud.customScale = to.scale
		if (kept(hud.textScale) { it.textScale }) hud.textScale = to.textScale
		if (kept(hud.textWeight) { it.textWeight }) hud.textWeight = to.textWeight
		if (kept(hud.caseType) { it.caseType }) hud.caseType = to.caseType
		if (kept(hud.textBold) { it.textBold }) hud.textBold = to.textBold
		if (kept(hud.textItalic) { it.textItalic }) hud.textItalic = to.textItalic
		if (kept(hud.textUnderline) { it.textUnderline }) hud.textUnderline = to.textUnderline
		if (kept(hud.shadowOffsetX) { it.shadowOffsetX }) hud.shadowOffsetX = to.shadowOffsetX
		if (kept(hud.shadowOffsetY) { it.shadowOffsetY }) hud.shadowOffsetY = to.shadowOffsetY

		// Turning GUI scale off pins the current GUI scale (or 1 if it isn't
		// positive) as the HUD's fixed scale.
		if (kept(hud.useGuiScale) { it.useGuiScale } && hud.useGuiScale != to.useGuiScale) {
			// The fixed scale is pinned before the flag is turned off.
			if (!to.useGuiScale) hud.setFixedGuiScale(Platform.compatibility().options().guiScale.takeIf { it > 0f } ?: 1f)
			hud.useGuiScale = to.useGuiScale
		}
	}

	// A padding axis falls back to `padding` when its own value isn't set.
	private fun getTop(style: HudStyle) = style.paddingTop ?: style.padding

	private fun getBottom(style: HudStyle) = style.paddingBottom ?: style.padding

	private fun getLeft(style: HudStyle) = style.paddingLeft ?: style.padding

	private fun getRight(style: HudStyle) = style.paddingRight ?: style.padding

	// Colour equality by value, not reference - two equal colours need not
	// share an instance.
	private fun sameAs(color: PolyColor, other: PolyColor): Boolean =
		color.rawArgb == other.rawArgb && color.chroma == other.chroma && color.chromaSpeed == other.chromaSpeed

	// Colours are mutable, so a stored style deep-copies them: a colour changed
	// elsewhere must never be the one in `defaults`.
	private fun deepCopy(style: HudStyle): HudStyle = style.copy(
		textColor = style.textColor.copy(),
		shadowColor = style.shadowColor.copy(),
		backgroundColor = style.backgroundColor.copy(),
		borderColor = style.borderColor.copy(),
	)
}
