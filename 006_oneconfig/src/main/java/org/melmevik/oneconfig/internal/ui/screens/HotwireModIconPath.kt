/*
 * Resolves the icon path for one mod id and version through the bridge, turning a null result into
 * an empty string.
 */
package org.melmevik.oneconfig.internal.ui.screens

import org.melmevik.oneconfig.internal.ui.api.HotwireBridge

private class HotwireModIconPath(
    private val bridge: HotwireBridge,
    private val id: String,
    private val version: String,
) {
    operator fun invoke(): String = bridge.modIconPath(id, version) ?: ""
}
