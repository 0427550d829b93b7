@file:JvmName("UiTextKt")

package org.melmevik.design.ui.components

import androidx.compose.runtime.Composable
import org.melmevik.design.ui.ExperimentalDesignUiApi
import org.melmevik.design.ui.host.DesignUi
import org.melmevik.design.ui.host.PolyHost

/** Resolves translatable text through the current [DesignUi] host inside composition. */
@ExperimentalDesignUiApi
@Composable
public fun UiText.resolve(): String = resolveWith(DesignUi.current)

/** Resolves text through the currently configured Design [PolyHost]. */
public fun UiText.resolveText(): String = resolveWith(DesignUi.host)

/** Resolves text through an explicit Design [PolyHost]. */
public fun UiText.resolveWith(host: PolyHost): String {
	val value = value
	val key = key
	return when {
		// A value takes precedence over a key. An exception or null result from the host yields the
		// plain fallback.
		value != null -> runCatching { host.resolveText(value) }.getOrNull() ?: fallback
		key != null -> runCatching { host.translate(key, *args.toTypedArray()) }
			.getOrNull() ?: formattedFallback()
		else -> fallback
	}
}

private fun UiText.formattedFallback(): String {
	if (args.isEmpty()) return fallback
	// A format error from a bad pattern or mismatched args returns the raw fallback.
	return runCatching { String.format(fallback, *args.toTypedArray()) }.getOrDefault(fallback)
}
