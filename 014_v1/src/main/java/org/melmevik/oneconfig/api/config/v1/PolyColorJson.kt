/*
 * Converts one PolyColor to and from JSON text: encode serializes it through a shared
 * PolyColorAdapter and writes it with a minimal JSON writer, while decode turns trimmed text into
 * a plain value and hands it to the same adapter.
 */
package org.melmevik.oneconfig.api.config.v1

import com.electronwill.nightconfig.json.JsonFormat
import com.electronwill.nightconfig.json.JsonParser
import com.electronwill.nightconfig.json.MinimalJsonWriter

import java.io.StringWriter

import kotlin.jvm.JvmStatic

import org.jetbrains.annotations.ApiStatus
import org.melmevik.compose.render.PolyColor
import org.melmevik.oneconfig.api.config.v1.serialize.adapter.impl.PolyColorAdapter

/**
 * Encodes and decodes a single [PolyColor] as JSON through [PolyColorAdapter]
 * and the same JSON conversion as share codes. Decoding also accepts a bare
 * quoted string or number.
 */
@ApiStatus.Experimental
object PolyColorJson {
    private val adapter: PolyColorAdapter = PolyColorAdapter()

    @JvmStatic
    fun encode(color: PolyColor): String {
        val out = StringWriter()
        (JsonFormat.minimalInstance().createWriter() as MinimalJsonWriter)
            .writeValue(toJsonValue(adapter.serialize(color)), out)
        return out.toString()
    }

    @JvmStatic
    fun decode(json: String): PolyColor {
        val text = json.trim()
        // Text opening with a brace or bracket is parsed as a JSON document; a quoted string only
        // loses its outer quotes, with no unescaping; anything else becomes a Long if it parses,
        // as "16711680" does, or stays raw text.
        val value: Any? = try {
            when {
                text.startsWith('{') || text.startsWith('[') -> toPlain(JsonParser().parseDocument(text))
                text.length >= 2 && text.startsWith('"') && text.endsWith('"') -> text.substring(1, text.length - 1)
                else -> text.toLongOrNull() ?: text
            }
        } catch (e: Exception) {
            throw IllegalArgumentException("Not a PolyColor: $json", e)
        }
        // Adapter IllegalArgumentExceptions pass through unchanged; any other failure, including
        // the null check, is rewrapped with the original input.
        try {
            return adapter.deserialize(value)!!
        } catch (e: IllegalArgumentException) {
            throw e
        } catch (e: Exception) {
            throw IllegalArgumentException("Not a PolyColor: $json", e)
        }
    }

    /**
     * Any failure from decode yields null.
     */
    @JvmStatic
    fun decodeOrNull(json: String): PolyColor? = runCatching { decode(json) }.getOrNull()
}
