/*
 * PageText pairs an optional translation key with a fallback string, and translate looks the key
 * up through DesignUi.host, using the fallback when there is no key, the lookup throws or it
 * returns null. toUiText and toPageText convert between PageText and UiText. toPageText keeps the
 * key only when UiText has no value and no args; in every other case it resolves the text right
 * away into a literal.
 */
package org.melmevik.oneconfig.api.ui.v1.page

import androidx.compose.runtime.Composable
import org.melmevik.design.ui.components.UiText
import org.melmevik.design.ui.host.DesignUi
import org.melmevik.oneconfig.api.ui.v1.ExperimentalOneConfigUiApi
import org.melmevik.oneconfig.api.ui.v1.InternalOneConfigUiApi

/**
 * Text value for pages.
 *
 * Carries an optional translation key together with a fallback string, which is
 * used when there is no key or the key cannot be translated.
 */
@ExperimentalOneConfigUiApi
class PageText(
    val key: String?,
    val fallback: String,
) {
    override fun equals(other: Any?): Boolean = this === other || (other is PageText && other.key == key && other.fallback == fallback)

    /**
     * A null key hashes to 0, so literal texts hash by fallback alone.
     */
    override fun hashCode(): Int = 31 * key.hashCode() + fallback.hashCode()

    override fun toString(): String = "PageText(key=$key, fallback=$fallback)"

    companion object {
        @JvmStatic
        fun translatable(
            key: String,
            fallback: String,
        ): PageText {
            // Blank keys are rejected; keyless text goes through literal instead.
            require(key.isNotBlank()) { "Translation key must not be blank" }
            return PageText(key, fallback)
        }

        @JvmStatic
        fun literal(text: String): PageText = PageText(null, text)
    }
}

@ExperimentalOneConfigUiApi
@Composable
fun PageText.resolve(): String = translate()

@InternalOneConfigUiApi
fun PageText.translate(): String {
    val key = key ?: return fallback
    return runCatching { DesignUi.host.translate(key) }
        .getOrNull()
        ?: fallback
}

@InternalOneConfigUiApi
fun PageText.toUiText(): UiText {
    val key = key ?: return UiText.literal(fallback)
    return UiText.translatable(key, fallback)
}

@InternalOneConfigUiApi
fun UiText.toPageText(): PageText {
    val key = key
    val value = value
    if (value == null && key == null) return PageText.literal(fallback)
    // Example: value null, key "k", no args gives translatable("k", fallback).
    if (value == null && key != null && args.isEmpty()) return PageText.translatable(key, fallback)
    if (value != null) {
        val text = runCatching { DesignUi.host.resolveText(value) }.getOrNull() ?: fallback
        return PageText.literal(text)
    }

    // Formatted text can't be kept as a key, so it is resolved to a literal now.
    val localized = key?.let { runCatching { DesignUi.host.translate(it, *args.toTypedArray()) }.getOrNull() }
    val text =
        localized ?: runCatching { String.format(fallback, *args.toTypedArray()) }
            .getOrDefault(fallback)
    return PageText.literal(text)
}
