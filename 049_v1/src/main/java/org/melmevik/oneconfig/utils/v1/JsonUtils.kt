package org.melmevik.oneconfig.utils.v1

import com.google.gson.JsonElement
import com.google.gson.JsonParser

/** JSON helpers. */
object JsonUtils {
    /** [json] parsed, or null when it is not JSON. */
    @JvmStatic
    fun parseOrNull(json: String): JsonElement? = runCatching { JsonParser.parseString(json) }.getOrNull()
}
