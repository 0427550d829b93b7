package org.melmevik.oneconfig.api.ui.v1.components

import androidx.compose.runtime.Stable
import androidx.compose.ui.geometry.Offset
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Holds the interaction state of a [RadialMenu]: the pointer, which sector is
 * highlighted and the closing/selection lifecycle. Every member forwards to the
 * design-ui [org.melmevik.design.ui.components.RadialMenuState] wrapped in [kit].
 *
 * @see RadialMenu
 */
@Deprecated(
    message = "Moved to design-ui as org.melmevik.design.ui.components.RadialMenuState. This will be removed in a later release.",
    replaceWith = ReplaceWith("RadialMenuState", "org.melmevik.design.ui.components.RadialMenuState"),
)
/**
 * This class keeps no state of its own: each property reads the wrapped kit state on every access,
 * so wrappers around the same kit state always see the same values. The Unit marker gives the
 * private constructor a signature that differs from the public one taking only a kit state, which
 * would otherwise clash.
 */
@ExperimentalOneConfigUiApi
@Stable
public class RadialMenuState private constructor(
    internal val kit: org.melmevik.design.ui.components.RadialMenuState,
    // Only keeps this constructor apart from the public one taking a kit state.
    @Suppress("UNUSED_PARAMETER") marker: Unit,
) {
    /**
     * Wraps an existing design-ui state.
     *
     * @param kit The design-ui state to forward to.
     */
    public constructor(kit: org.melmevik.design.ui.components.RadialMenuState) : this(kit, Unit)

    /**
     * Creates a state backed by a new design-ui state.
     */
    public constructor() : this(org.melmevik.design.ui.components.RadialMenuState(), Unit)

    /**
     * The accumulated pointer position of the kit state.
     */
    public val pointer: Offset get() = kit.pointer

    /**
     * Index of the highlighted sector.
     */
    public val highlighted: Int get() = kit.highlighted

    /**
     * Whether the menu is closing.
     */
    public val closing: Boolean get() = kit.closing

    /**
     * The last picked index.
     */
    public val picked: Int get() = kit.picked

    /**
     * Whether the current dismiss asked for an instant (un-animated) close.
     */
    public val instantClose: Boolean get() = kit.instantClose

    /**
     * Steers the pointer by a stick delta. Read [highlighted] afterwards for the new sector.
     *
     * @param dx Horizontal stick deviation.
     * @param dy Vertical stick deviation.
     */
    public fun steer(dx: Float, dy: Float): Unit = kit.steer(dx, dy)

    /**
     * Aims the pointer at the given coordinates. Read [highlighted] afterwards for the new sector.
     *
     * @param x Pointer x.
     * @param y Pointer y.
     */
    public fun aimAt(x: Float, y: Float): Unit = kit.aimAt(x, y)

    /**
     * Pins the highlight to [index], returning whether the highlight changed.
     *
     * @param index The sector index to pin.
     * @return Whether the highlight changed.
     */
    public fun highlight(index: Int): Boolean = kit.highlight(index)

    /**
     * Steps the highlight by [delta] sectors, returning whether the highlight changed.
     *
     * @param delta The signed step, `-1` for the previous sector, `1` for the next.
     * @return Whether the highlight changed.
     */
    public fun step(delta: Int): Boolean = kit.step(delta)

    /**
     * Confirms the highlight and returns the selected index.
     *
     * @param instant Whether the menu should close without animation.
     * @return The selected index.
     */
    public fun select(instant: Boolean = false): Int = kit.select(instant)

    /**
     * Closes without selecting.
     *
     * @param instant Whether the menu should close without animation.
     */
    public fun dismiss(instant: Boolean = false) {
        // The instant flag reaches the kit state unchanged; it is the flag that instantClose
        // reports for the current dismiss.
        kit.dismiss(instant)
    }

    /**
     * Resets the kit state, readying it for the next open.
     */
    public fun reset(): Unit = kit.reset()
}
