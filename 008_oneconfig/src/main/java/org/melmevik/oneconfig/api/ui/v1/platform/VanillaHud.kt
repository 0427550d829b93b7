package org.melmevik.oneconfig.api.ui.v1.platform

import net.minecraft.class_332
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * The public entry point for replacing Minecraft's HUD rendering.
 */
@ExperimentalOneConfigUiApi
object VanillaHud {
    /** Stops drawing [element] while the returned handle is open. */
    fun hide(element: VanillaHudElement, owner: Any): AutoCloseable =
        VanillaHudHooks.claim(element, owner, null)

    /** Draws [draw] in place of [element] while the returned handle is open. */
    fun replace(element: VanillaHudElement, owner: Any, draw: class_332.() -> Unit): AutoCloseable =
        VanillaHudHooks.claim(element, owner) { graphics -> (graphics as class_332).draw() }

    /** Intercepts the crosshair while the returned handle is open. [draw] receives the visibility flag. */
    fun interceptCrosshair(owner: Any, draw: class_332.(Boolean) -> Boolean): AutoCloseable =
        VanillaHudHooks.claimIntercept(VanillaHudElement.CROSSHAIR, owner) { graphics, visible -> (graphics as class_332).draw(visible) }

    /** Intercepts the attack indicator while the returned handle is open. [draw] receives the visibility flag. */
    fun interceptAttackIndicator(owner: Any, draw: class_332.(Boolean) -> Boolean): AutoCloseable =
        VanillaHudHooks.claimIntercept(VanillaHudElement.ATTACK_INDICATOR, owner) { graphics, visible -> (graphics as class_332).draw(visible) }

    /** Moves vanilla's attack indicator while the returned handle is open; [x] and [y] compute its position. */
    fun moveAttackIndicator(owner: Any, x: Int.(scaledWidth: Int) -> Int, y: Int.(scaledHeight: Int) -> Int): AutoCloseable =
        VanillaHudHooks.move(owner, x, y)

    /** Whether any owner currently claims [element]. */
    fun isClaimed(element: VanillaHudElement): Boolean = VanillaHudHooks.top(element) != null

    /** The owner of the topmost claim on [element], or null if none. */
    fun owner(element: VanillaHudElement): Any? = VanillaHudHooks.top(element)?.owner
}
