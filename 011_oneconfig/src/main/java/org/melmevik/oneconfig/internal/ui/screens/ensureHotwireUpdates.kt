/*
 * Exposes a top-level function that forwards to HotwireUpdates.ensure and returns its result.
 */
package org.melmevik.oneconfig.internal.ui.screens

fun ensureHotwireUpdates() = HotwireUpdates.ensure()
