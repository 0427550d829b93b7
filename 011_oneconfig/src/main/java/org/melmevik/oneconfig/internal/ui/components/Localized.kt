package org.melmevik.oneconfig.internal.ui.components

import org.melmevik.oneconfig.api.config.v1.Node
import org.melmevik.oneconfig.api.config.v1.Property

/*
 * Texts a config names by language key: the key's translation, else the given text (itself looked up as a key, so
 * a text that is a key is translated too).
 */

/** The translation of [key], else [fallback]'s text, as a string ("" when there is neither). */
fun localizedString(key: String?, fallback: Any?): String {
    val text = fallback?.asRenderText().orEmpty()
    return if (key != null) translated(key, text) else if (text.isEmpty()) text else translated(text, text)
}

/** Like [localizedString], but a styled [fallback] (a text component) is handed on as it is when there is no key. */
fun localizedText(key: String?, fallback: Any?): Any =
    if (key != null || fallback == null || fallback is String) localizedString(key, fallback) else fallback

/** The description of [prop] ("descriptionKey" or its description), or null when it has none. */
fun localizedDescription(prop: Property<*>): Any? = prop.localizedDescription()

@JvmName("localizedDescriptionOf")
fun Property<*>.localizedDescription(): Any? {
    val key = getMetadata<String?>("descriptionKey")
    val text = description
    if (key == null && text.isNullOrBlank()) return null
    return localizedText(key, text)
}

/** The title of this node ("titleKey" or its title, else its id). */
fun Node.localizedTitle(): Any = localizedText(getMetadata<String?>("titleKey"), title ?: id ?: "")
