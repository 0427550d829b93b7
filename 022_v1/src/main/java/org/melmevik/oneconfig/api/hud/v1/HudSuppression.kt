@file:JvmName("HudSuppression")

package org.melmevik.oneconfig.api.hud.v1

import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi

/**
 * Registers a suppression between this HUD and the HUD with [otherHudId],
 * with [reason] as the explanation shown for it.
 *
 * The suppression is removed when the returned handle is [closed][AutoCloseable.close].
 */
@ExperimentalOneConfigUiApi
fun Hud.suppress(otherHudId: String, reason: String): AutoCloseable =
	HudManager.addSuppression(this, otherHudId, reason)
