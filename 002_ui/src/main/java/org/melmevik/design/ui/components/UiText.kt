/*
 * Models display text in one of three forms: a literal with neither key nor value set, a
 * translation key with fallback and format arguments, or an opaque hosted value with fallback. The
 * private constructor means only the companion factories can build one.
 */
package org.melmevik.design.ui.components

import androidx.compose.runtime.Immutable
import org.melmevik.design.ui.ExperimentalDesignUiApi

/**
 * Declarative display text for component APIs.
 *
 * Prefer [UiText.translatable] for reusable library components so their default
 * text can follow the configured Design [PolyHost]'s language instead of being hardcoded.
 */
@ExperimentalDesignUiApi
@Immutable
public class UiText private constructor(
	public val key: String?,
	public val fallback: String,
	public val args: List<Any>,
	public val value: Any?,
) {
	override fun equals(other: Any?): Boolean =
		this === other || other is UiText && other.key == key &&
			other.fallback == fallback &&
			other.args == args &&
			other.value == value

	override fun hashCode(): Int {
		// Mixes the same four fields that equals compares, each scaled by 31, so equal instances
		// always hash equally; a null key or value contributes 0.
		val base = ((31 * (key?.hashCode() ?: 0) + fallback.hashCode()) * 31 + args.hashCode()) * 31
		return base + (value?.hashCode() ?: 0)
	}

	override fun toString(): String =
		"UiText(key=" + key + ", fallback=" + fallback + ", args=" + args + ", value=" + value + ")"

	@ExperimentalDesignUiApi
	public companion object {
		@JvmStatic
		public fun literal(text: String): UiText = UiText(
			key = null,
			fallback = text,
			args = emptyList(),
			value = null,
		)

		@JvmStatic
		public fun translatable(
			key: String,
			fallback: String,
			vararg args: Any,
		): UiText {
			// A blank key such as "  " throws IllegalArgumentException here.
			require(key.isNotBlank()) { "Translation key must not be blank" }
			return UiText(
				key = key,
				fallback = fallback,
				args = args.toList(),
				value = null,
			)
		}

		/**
		 * Sets value and leaves key null.
		 */
		@JvmStatic
		public fun hosted(value: Any, fallback: String): UiText = UiText(
			key = null,
			fallback = fallback,
			args = emptyList(),
			value = value,
		)
	}
}
