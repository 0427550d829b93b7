@file:JvmName("HudClickRegions")

package org.melmevik.oneconfig.api.hud.v1

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/** Floor for [Hud.defaultRegionExpiryMillis]. */
private const val MIN_REGION_EXPIRY_MILLIS = 250L

/** Default-expiry multiplier: keep a region alive across this many nominal update periods. */
private const val REGION_EXPIRY_UPDATES = 2L

/** Nanoseconds per millisecond, for converting [Hud.updateFrequency] to the millisecond expiry. */
private const val NANOS_PER_MILLI = 1_000_000L

/**
 * Registers a click region on this HUD that [onClick] is bound to for [button]. The region expires after
 * [expireAfterMillis] unless it is registered again, so call it every frame to keep it live.
 *
 * `expireAfterMillis` defaults to [defaultRegionExpiryMillis].
 */
@ExperimentalOneConfigUiApi
fun Hud.clickRegion(
    id: String,
    x: Float,
    y: Float,
    w: Float,
    h: Float,
    anyScreen: Boolean = false,
    button: HudMouseButton = HudMouseButton.Left,
    expireAfterMillis: Long = defaultRegionExpiryMillis(),
    onClick: () -> Unit,
): Boolean =
    HudClickInput.region(
        hud = this,
        id = id,
        x = x,
        y = y,
        w = w,
        h = h,
        anyScreen = anyScreen,
        buttons = 1 shl button.ordinal,
        hasAction = true,
        expireAfterMillis = expireAfterMillis,
        onClickButton = null,
        onClick = onClick,
    )

/**
 * Multi-button variant: one region per HUD per [id], with a single [onClick] that receives which button
 * (one of [buttons]) fired.
 */
@ExperimentalOneConfigUiApi
fun Hud.clickRegion(
    id: String,
    x: Float,
    y: Float,
    w: Float,
    h: Float,
    anyScreen: Boolean,
    buttons: Set<HudMouseButton>,
    expireAfterMillis: Long = defaultRegionExpiryMillis(),
    onClick: (HudMouseButton) -> Unit,
): Boolean =
    HudClickInput.region(
        hud = this,
        id = id,
        x = x,
        y = y,
        w = w,
        h = h,
        anyScreen = anyScreen,
        buttons = buttonMask(buttons),
        hasAction = true,
        expireAfterMillis = expireAfterMillis,
        onClickButton = onClick,
        onClick = null,
    )

/**
 * No-action variant: the region only reports hover ([isClickRegionHovered] / [hoveredClickRegion]).
 */
@ExperimentalOneConfigUiApi
fun Hud.hoverRegion(
    id: String,
    x: Float,
    y: Float,
    w: Float,
    h: Float,
    anyScreen: Boolean = false,
    expireAfterMillis: Long = defaultRegionExpiryMillis(),
): Boolean =
    HudClickInput.region(
        hud = this,
        id = id,
        x = x,
        y = y,
        w = w,
        h = h,
        anyScreen = anyScreen,
        buttons = 0,
        hasAction = false,
        expireAfterMillis = expireAfterMillis,
        onClickButton = null,
        onClick = null,
    )

/**
 * The default `expireAfterMillis` for a [clickRegion]/[hoverRegion] on this HUD.
 *
 * Derived from [Hud.updateFrequency] (ns between this HUD's updates): `2 × updateFrequency`, converted
 * ns→ms (ceiling) and floored at [MIN_REGION_EXPIRY_MILLIS]. A frequency too large to double yields
 * [Long.MAX_VALUE]; a non-positive frequency, or one that throws, falls back to the floor.
 */
@ExperimentalOneConfigUiApi
fun Hud.defaultRegionExpiryMillis(): Long {
    // A throwing updateFrequency() falls back to the floor, like the unknown (≤0) frequency case.
    val frequencyNanos = runCatching { updateFrequency() }.getOrDefault(-1L)
    // Zero or negative means the update rate is unknown, so use the 250 ms floor instead of a zero
    // expiry.
    if (frequencyNanos <= 0L) return MIN_REGION_EXPIRY_MILLIS
    // Frequencies that would overflow when doubled never expire.
    if (frequencyNanos >= Long.MAX_VALUE / REGION_EXPIRY_UPDATES) return Long.MAX_VALUE
    // The multiplication cannot overflow because frequencyNanos is below Long.MAX_VALUE / 2 here.
    // For example, 200_000_001 ns doubles to 400_000_002 ns.
    val expiryNanos = frequencyNanos * REGION_EXPIRY_UPDATES
    // ns → ms, ceiling, floored at MIN_REGION_EXPIRY_MILLIS. The guard above
    // ensures `expiryNanos` cannot overflow into a negative value.
    val expiryMillis = (expiryNanos / NANOS_PER_MILLI) + if (expiryNanos % NANOS_PER_MILLI != 0L) 1L else 0L
    // In that example, 400_000_002 ns is 400 ms plus a remainder, so the ceiling gives 401 ms. A
    // 50_000_000 ns frequency gives 100 ms, which is raised to 250.
    return maxOf(MIN_REGION_EXPIRY_MILLIS, expiryMillis)
}

/**
 * Removes a click/hover region before it expires.
 */
@ExperimentalOneConfigUiApi
fun Hud.removeClickRegion(id: String): Boolean = HudClickInput.remove(this, id)

/**
 * Whether this HUD's region [id] is currently hovered.
 */
@ExperimentalOneConfigUiApi
fun Hud.isClickRegionHovered(id: String): Boolean = HudClickInput.hovered(this, id)

/**
 * The id of whichever of this HUD's regions is currently hovered, or `null`.
 */
@ExperimentalOneConfigUiApi
fun Hud.hoveredClickRegion(): String? = HudClickInput.hoveredId(this)

/** All buttons, iterated by [buttonMask]; each maps to bit `1 shl ordinal`. */
private val ALL_BUTTONS = HudMouseButton.values()

/**
 * Packs the set into one bit per button, at bit index = ordinal, matching the single-button
 * overload's `1 shl button.ordinal`. An ordinal of 2 sets value 4. An empty set gives 0, the same
 * mask a hover region uses, though the region keeps hasAction = true.
 */
private fun buttonMask(buttons: Set<HudMouseButton>): Int {
    var mask = 0
    // Walks every enum value in declaration order, so the result depends only on which buttons are
    // members.
    for (button in ALL_BUTTONS) if (button in buttons) mask = mask or (1 shl button.ordinal)
    return mask
}
