/*
 * Extracts family names, weight, italic flag and a variable weight axis from sfnt font data read
 * through a ByteReader, returning null when the data is not a usable font. parse wraps parseOrNull
 * so any RuntimeException, such as indexing past a short array, also yields null. parseOrNull
 * follows a collection header to its first face, maps the table directory to offset and length
 * pairs, then reads the name, OS/2, head and fvar tables, each capped at a byte limit.
 */
package org.melmevik.design.ui.internal.fonts

import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import kotlin.math.roundToInt

internal object FontFileReader {

    private const val FAMILY = 1
    private const val TYPOGRAPHIC_FAMILY = 16

    private const val MAX_TABLES = 512
    private const val MAX_NAME_TABLE = 1 shl 20
    private const val MAX_FVAR_TABLE = 1 shl 16
    private const val OS2_BYTES = 64
    private const val HEAD_BYTES = 54
    private const val DEFAULT_WEIGHT = 400

    /**
     * Falls back to ISO-8859-1 when the runtime has no MacRoman charset.
     */
    private val MAC_ROMAN: Charset =
        if (Charset.isSupported("x-MacRoman")) Charset.forName("x-MacRoman") else StandardCharsets.ISO_8859_1

    // TrueType, CFF and Apple TrueType sfnt signatures.
    private val SFNT_TAGS = setOf("\u0000\u0001\u0000\u0000", "OTTO", "true")

    fun parse(reader: ByteReader): FaceInfo? =
        try {
            parseOrNull(reader)
        } catch (_: RuntimeException) {
            null
        }

    private fun parseOrNull(reader: ByteReader): FaceInfo? {
        var start = 0L
        var header = reader.read(0, 12) ?: return null
        // A ttcf collection stores its first face offset at byte 12; only that face is parsed.
        if (tag(header, 0) == "ttcf") {
            header = reader.read(0, 16) ?: return null
            start = u32(header, 12)
            header = reader.read(start, 12) ?: return null
        }
        if (tag(header, 0) !in SFNT_TAGS) return null

        val count = u16(header, 4)
        if (count == 0 || count > MAX_TABLES) return null
        val directory = reader.read(start + 12, count * 16) ?: return null

        val tables = HashMap<String, LongArray>()
        // Each 16-byte record holds tag, checksum, offset and length; a repeated tag keeps its
        // last record.
        for (i in 0 until count) {
            val record = i * 16
            tables[tag(directory, record)] = longArrayOf(u32(directory, record + 8), u32(directory, record + 12))
        }

        val nameTable = tables["name"] ?: return null
        // An oversized name table rejects the whole font instead of being truncated.
        if (nameTable[1] > MAX_NAME_TABLE) return null

        val names = names(readTable(tables, reader, "name", MAX_NAME_TABLE) ?: return null)
        // The typographic family comes first; distinct drops the legacy family when it is the same
        // text.
        val families = listOfNotNull(names[TYPOGRAPHIC_FAMILY], names[FAMILY]).distinct()
        if (families.isEmpty()) return null

        val os2 = readTable(tables, reader, "OS/2", OS2_BYTES)
        val head = readTable(tables, reader, "head", HEAD_BYTES)
        val weight =
            if (os2 != null && os2.size >= 6) {
                val value = u16(os2, 4)
                // A usWeightClass of 0 or above 1000 falls back to 400.
                if (value in 1..1000) value else DEFAULT_WEIGHT
            } else {
                DEFAULT_WEIGHT
            }
        // Italic when OS/2 fsSelection bit 0 or head macStyle bit 1 is set; a missing or short
        // table counts as not set.
        val italicSelection = os2 != null && os2.size >= OS2_BYTES && (u16(os2, 62) and 0x0001) != 0
        val italicStyle = head != null && head.size >= 46 && (u16(head, 44) and 0x0002) != 0
        val fvar = readTable(tables, reader, "fvar", MAX_FVAR_TABLE)
        val axis = fvar?.let(::weightAxis)

        return FaceInfo(families, weight, italicSelection || italicStyle, axis)
    }

    /**
     * Keeps, for name IDs 1 and 16 only, the best-ranked decoded text; a record past the table end
     * stops the scan and blank strings are ignored.
     */
    private fun names(table: ByteArray): Map<Int, String> {
        if (table.size < 6) return emptyMap()
        val count = u16(table, 2)
        val strings = u16(table, 4)
        val best = HashMap<Int, Pair<Int, String>>()
        for (i in 0 until count) {
            val record = 6 + i * 12
            if (record + 12 > table.size) break
            val nameId = u16(table, record + 6)
            if (nameId != FAMILY && nameId != TYPOGRAPHIC_FAMILY) continue

            val platform = u16(table, record)
            val encoding = u16(table, record + 2)
            val language = u16(table, record + 4)
            // Lower rank wins: Windows US English, any Windows, Unicode, then Mac Roman.
            val rank = when {
                platform == 3 && language == 0x0409 -> 0
                platform == 3 -> 1
                platform == 0 -> 2
                platform == 1 && encoding == 0 -> 3
                else -> continue
            }
            // An equal or better rank already stored wins, so the first record among equals is
            // kept.
            if (best[nameId]?.let { it.first <= rank } == true) continue

            val length = u16(table, record + 8)
            // String offsets are relative to the storage area whose start is read from byte 4.
            val at = strings + u16(table, record + 10)
            if (at + length > table.size) continue
            // Mac Roman records decode with MAC_ROMAN; Windows and Unicode records decode as
            // UTF-16BE.
            val charset = if (platform == 1) MAC_ROMAN else StandardCharsets.UTF_16BE
            val text = String(table, at, length, charset).trim()
            if (text.isNotEmpty()) best[nameId] = rank to text
        }
        return best.mapValues { it.value.second }
    }

    /**
     * Scans axis records of the declared size for the wght tag and passes its three 16.16 values
     * at offsets 4, 8 and 12, in that order; a record running past the table returns null.
     */
    private fun weightAxis(fvar: ByteArray): WeightAxis? {
        if (fvar.size < 16) return null
        val axesAt = u16(fvar, 4)
        val count = u16(fvar, 8)
        val size = u16(fvar, 10)
        if (size < 20) return null
        for (i in 0 until count) {
            val at = axesAt + i * size
            if (at + 20 > fvar.size) return null
            if (tag(fvar, at) != "wght") continue
            return WeightAxis(weightOf(fixed(fvar, at + 4)), weightOf(fixed(fvar, at + 8)), weightOf(fixed(fvar, at + 12)))
        }
        return null
    }

    /**
     * For example 1000.6 rounds to 1001 and then clamps to 1000.
     */
    private fun weightOf(value: Float): Int = value.roundToInt().coerceIn(1, 1000)

    // 16.16 fixed-point number.
    private fun fixed(bytes: ByteArray, at: Int): Float = i32(bytes, at) / 65536f

    private fun tag(bytes: ByteArray, at: Int): String = String(bytes, at, 4, StandardCharsets.ISO_8859_1)

    private fun u16(bytes: ByteArray, at: Int): Int = ((bytes[at].toInt() and 0xff) shl 8) or (bytes[at + 1].toInt() and 0xff)

    /**
     * Shifting the high half into bit 31 can make the result negative, which fixed needs for
     * signed values.
     */
    private fun i32(bytes: ByteArray, at: Int): Int = (u16(bytes, at) shl 16) or u16(bytes, at + 2)

    /**
     * Masking restores the unsigned value, so 0xFFFFFFFF becomes 4294967295 instead of -1.
     */
    private fun u32(bytes: ByteArray, at: Int): Long = i32(bytes, at).toLong() and 0xffffffffL

    private fun readTable(tables: Map<String, LongArray>, reader: ByteReader, name: String, limit: Int): ByteArray? {
        val entry = tables[name] ?: return null
        // Reads at most limit bytes, so large tables arrive truncated; callers check sizes before
        // indexing.
        return reader.read(entry[0], minOf(entry[1], limit.toLong()).toInt())
    }
}
