/*
 * Returns modIconPath's result for this id and version, or an empty string when that is null.
 */
package org.melmevik.oneconfig.internal.ui.screens

import org.melmevik.oneconfig.internal.ui.api.HotwireBridge

internal inline fun modIconPathOrEmpty(bridge: HotwireBridge, id: String, version: String) = modIconPath(bridge, id, version) ?: ""
