package org.melmevik.design.ui.internal.themes

import java.io.ByteArrayOutputStream
import java.nio.charset.StandardCharsets
import java.util.Base64
import java.util.zip.DataFormatException
import java.util.zip.Deflater
import java.util.zip.Inflater
import org.melmevik.design.ui.theme.FontSlot
import org.melmevik.design.ui.theme.InvalidThemeException
import org.melmevik.design.ui.theme.ThemeFile

/**
 * Reads and writes share codes and imports OC1 codes.
 *
 * A code is a prefix followed by compressed JSON, encoded as base64url without padding. The
 * prefixes, limits and the style catalogue come from [ThemeRules].
 */
internal object ThemeCodec {

    /**
     * \z anchors at the very end of the input, so a trailing newline is refused. The star lets an
     * empty body through to the decoder.
     */
    private val BASE64URL = Regex("^[A-Za-z0-9_-]*\\z")
    private val ARGB = Regex("^#[0-9A-Fa-f]{8}\\z")

    private fun fail(message: String): Nothing = throw InvalidThemeException(message)

    /** Strips the prefix, validates, decodes and decompresses, and parses the JSON body. */
    private fun unpack(code: String, prefix: String, maxLength: Int, maxJsonBytes: Int): Any? {
        val text = ThemeJson.trim(code)
        if (!text.startsWith(prefix)) fail("The code must start with \"$prefix\".")
        if (text.length > maxLength) {
            fail("The code is ${text.length} characters long. The limit is $maxLength.")
        }
        val body = text.substring(prefix.length)
        if (!BASE64URL.matches(body)) fail("The code is not valid base64url.")

        // Whole bytes never encode to a length of 4n + 1, so the stray last character is dropped.
        // Every other length is left for the decoder to reject.
        val padded = if (body.length % 4 == 1) body.dropLast(1) else body
        val compressed = try {
            Base64.getUrlDecoder().decode(padded)
        } catch (_: IllegalArgumentException) {
            fail("The code is not valid base64url.")
        }
        val jsonBytes = inflate(compressed, maxJsonBytes)

        return try {
            ThemeJson.parse(jsonBytes.toString(StandardCharsets.UTF_8))
        } catch (_: InvalidThemeException) {
            fail("The code does not hold valid JSON.")
        }
    }

    /** Inflates [data], refusing to grow past [maxBytes]. */
    private fun inflate(data: ByteArray, maxBytes: Int): ByteArray {
        val inflater = Inflater()
        return try {
            inflater.setInput(data)
            val out = ByteArrayOutputStream()
            val buffer = ByteArray(512)
            while (!inflater.finished()) {
                val produced = inflater.inflate(buffer)
                // A truncated stream makes inflate return 0 while asking for more input, and a
                // preset dictionary is never supplied. Without this check the loop would spin
                // forever.
                if (produced == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    fail("The code is not valid deflate data: unexpected end of file.")
                }
                out.write(buffer, 0, produced)
                // Refuse to expand past the ceiling rather than materialise the whole stream.
                if (out.size() > maxBytes) {
                    fail("The theme in the code is too large. The limit is $maxBytes bytes.")
                }
            }
            out.toByteArray()
        } catch (error: DataFormatException) {
            fail("The code is not valid deflate data: ${error.message}")
        } finally {
            // This frees the native zlib memory, and it runs on every fail() path too.
            inflater.end()
        }
    }

    /** Compresses [bytes] at the highest level. */
    private fun deflate(bytes: ByteArray): ByteArray {
        val deflater = Deflater(Deflater.BEST_COMPRESSION)
        return try {
            deflater.setInput(bytes)
            deflater.finish()
            val out = ByteArrayOutputStream()
            val buffer = ByteArray(512)
            while (!deflater.finished()) out.write(buffer, 0, deflater.deflate(buffer))
            out.toByteArray()
        } finally {
            deflater.end()
        }
    }

    /** The theme with the `files` entry removed from every font. */
    private fun withoutFontFiles(value: Any?): Any? {
        if (value !is Map<*, *>) return value
        // A missing or non-object fonts value is passed on unchanged for ThemeSpec to judge.
        val fonts = value["fonts"] as? Map<*, *> ?: return value
        val stripped = fonts.entries.associate { (slot, font) ->
            slot as String to if (font is Map<*, *>) {
                font.filterKeys { it != "files" }
            } else font
        }
        return value.entries.associate { (key, item) ->
            (key as String) to if (key == "fonts") stripped else item
        }
    }

    // --- Writing ------------------------------------------------------------------

    /**
     * Turns [theme] into a share code. Font files are not part of a code: they are dropped and
     * the face settings they styled remain.
     */
    fun encode(theme: ThemeFile): String {
        val rules = ThemeRules.current
        // This throws on an invalid theme and its result is unused; only the raw json is encoded.
        ThemeSpec.load(theme.json, "The theme is invalid:")
        val json = ThemeJson.stringify(withoutFontFiles(theme.json))
        // The limit is on UTF-8 bytes rather than characters. The compressed, encoded length is
        // checked separately below because both limits apply.
        val size = json.toByteArray(StandardCharsets.UTF_8).size
        if (size > rules.shareMaxJsonBytes) {
            fail("The theme is too large to share. The limit is ${rules.shareMaxJsonBytes} bytes.")
        }
        val encoded =
            rules.sharePrefix + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(deflate(json.toByteArray(StandardCharsets.UTF_8)))
        if (encoded.length > rules.shareMaxLength) {
            fail("The code is ${encoded.length} characters long. The limit is ${rules.shareMaxLength}.")
        }
        return encoded
    }

    // --- Reading ------------------------------------------------------------------

    /**
     * Reads a share code into a theme.
     *
     * Font files are dropped first, exactly as [encode] drops them.
     */
    fun decode(code: String): ThemeFile {
        val rules = ThemeRules.current
        // Files are stripped before validation, so a code that still carries font files loads the
        // same as one made by encode.
        val json = withoutFontFiles(
            unpack(code, rules.sharePrefix, rules.shareMaxLength, rules.shareMaxJsonBytes),
        )
        return ThemeSpec.load(json, "The code holds an invalid theme:")
    }

    // --- OC1 bridge -----------------------------------------------------------------

    /** True for the C0 and C1 control characters and DEL. */
    private fun isControl(code: Int): Boolean = code <= 0x1F || code in 0x7F..0x9F

    /** Removes controls, trims, and shortens a font family name. */
    private fun cleanFamily(raw: String, rule: Oc1Rules): String {
        val kept = raw.filterNot { isControl(it.code) }
        // The second trim removes whitespace exposed by the cut. For example, "Open Sans" cut to 5
        // characters gives "Open ", which becomes "Open".
        return ThemeJson.trim(ThemeJson.trim(kept).take(rule.fontFamilyMaxLength))
    }

    /** The usable per-slot overrides in an OC1 theme's `fonts` object. */
    private fun oc1Fonts(raw: Any?, rule: Oc1Rules): Map<FontSlot, Map<String, Any?>> {
        val picks = linkedMapOf<FontSlot, Map<String, Any?>>()
        if (raw !is Map<*, *>) return picks
        for (slot in FontSlot.entries) {
            val entry = raw[slot.id] as? Map<*, *> ?: continue
            val family = cleanFamily(entry["family"] as? String ?: continue, rule)
            if (family.isEmpty()) continue
            val pick = linkedMapOf<String, Any?>("family" to family)
            val size = entry["size-adjust"]
            // Only a finite Double is taken and clamped into the rule's range; any other value
            // leaves size-adjust unset.
            if (size is Double && size.isFinite()) {
                pick["size-adjust"] = maxOf(rule.fontSizeAdjustMin, minOf(rule.fontSizeAdjustMax, size))
            }
            picks[slot] = pick
        }
        return picks
    }

    /** Strips the removed and control characters from a name, trims and shortens it. */
    private fun cleanName(raw: String, rule: Oc1Rules): String {
        val kept = StringBuilder()
        var index = 0
        while (index < raw.length) {
            // This walks by code point so surrogate pairs stay whole and nameRemove is matched
            // against whole characters.
            val code = Character.codePointAt(raw, index)
            val char = String(Character.toChars(code))
            val control = isControl(char[0].code)
            if (char !in rule.nameRemove && !(rule.nameRemoveControl && control)) kept.append(char)
            index += Character.charCount(code)
        }
        val trimmed = ThemeJson.trim(kept.toString())
        val shortened = ThemeJson.trim(trimmed.take(rule.nameMaxLength))
        // A name that cleans down to nothing takes the rule's default.
        return shortened.ifEmpty { rule.nameDefault }
    }

    /** Reads an OC1 code into a theme stored under [id]. */
    fun importOc1(code: String, id: String): ThemeFile {
        val rule = ThemeRules.current.oc1
        val root = unpack(code, rule.prefix, rule.maxLength, rule.maxJsonBytes) as? Map<*, *>
            ?: fail("The OC1 code does not hold an object.")
        val version = root["v"]
        // isFinite comes first because NaN would convert to 0 in toLong.
        if (version !is Double || !version.isFinite() || version.toLong() != rule.version.toLong()) {
            fail("Only OC1 version ${rule.version} can be imported.")
        }
        // The base is lowercased, so the match ignores case.
        val base = (root["base"] as? String)?.lowercase()
        if (base == null || base !in rule.styles) {
            fail(
                "The OC1 base ${ThemeJson.stringify(root["base"])} is not one of " +
                    "${rule.styles.keys.joinToString(", ")}.",
            )
        }
        val light = root["light"] as? Boolean
            ?: fail("The OC1 light flag must be true or false.")
        val colors = root["c"] as? Map<*, *> ?: fail("The OC1 colors (c) are missing.")
        val seeds = linkedMapOf<String, Any?>()
        for ((key, spec) in rule.colors) {
            val color = colors[key]
            when {
                // An absent key and a JSON null both read as null here. A missing optional color
                // is simply skipped.
                color == null -> if (spec.required) fail("The OC1 color $key is missing.")
                // #AARRGGBB becomes #RRGGBBAA. For example, "#80112233" gives "#11223380", or
                // "#112233FF" when the seed is opaque.
                color is String && ARGB.matches(color) -> seeds[spec.seed] =
                    ThemeColorMath.normalizeHex(
                        "#" + color.substring(3) + if (spec.opaque) "FF" else color.substring(1, 3),
                    )
                else -> fail("The OC1 color $key must be #AARRGGBB.")
            }
        }

        var corners = rule.defaultCorners
        val cornerTag = root["corners"]
        // Only a string is checked against the catalogue; an absent or non-string value keeps the
        // default.
        if (cornerTag is String) {
            val key = cornerTag.lowercase()
            if (key !in rule.corners) {
                fail(
                    "The OC1 corners ${ThemeJson.stringify(cornerTag)} are not one of " +
                        "${rule.corners.keys.joinToString(", ")}.",
                )
            }
            corners = key
        }

        // getValue cannot miss here because base was checked against styles above.
        val style = rule.styles.getValue(base)
        val theme = linkedMapOf<String, Any?>()
        // The format is a Double to match how parsed JSON numbers are held.
        theme["format"] = 1.0
        theme["id"] = id
        theme["name"] = cleanName(root["name"] as? String ?: "", rule)
        theme["style"] = style
        // Modes are keyed by the strings "true" and "false".
        theme["mode"] = rule.modes.getValue(light.toString())
        theme["seeds"] = seeds
        theme["shape"] = linkedMapOf("radius-scale" to rule.corners.getValue(corners))

        if (style in rule.glassStyles) {
            val glass = root["glass"]
            val numeric =
                if (glass is Double && glass.isFinite()) glass.toLong().toDouble() else rule.glassDefault
            theme["glass"] = maxOf(rule.glassMin, minOf(rule.glassMax, numeric))
        }

        val native = rule.fontNative.getValue(base)
        // An unknown or absent face name falls back to the base's native face.
        val font = (root["font"] as? String)?.lowercase()?.takeIf { it in rule.fontFamilies }
            ?: native
        val fontOverrides = oc1Fonts(root["fonts"], rule).mapKeys { it.key.id }

        // The keep slots come straight from the code; the style's text slot takes the override
        // for the chosen face, or else the named family when it differs from the native one.
        val chosen = HashMap<String, Map<String, Any?>>()
        for (slot in rule.fontKeepSlots) fontOverrides[slot]?.let { chosen[slot] = it }
        val legacyText = if (font != native) linkedMapOf("family" to rule.fontFamilies.getValue(font)) else null
        // The per-slot override for the chosen face wins over the bare legacy family.
        val textOverride = rule.fontTextSlots[font]?.let(fontOverrides::get) ?: legacyText
        if (textOverride != null) chosen[rule.fontSlots.getValue(style)] = textOverride

        // Only known slots are written, in slot order.
        val fonts = linkedMapOf<String, Map<String, Any?>>()
        // chosen is a HashMap with no order, so FontSlot.entries fixes the written order.
        for (slot in FontSlot.entries) chosen[slot.id]?.let { fonts[slot.id] = it }
        // fonts is left out entirely when nothing was chosen.
        if (fonts.isNotEmpty()) theme["fonts"] = fonts

        return ThemeSpec.load(theme, "The imported theme is invalid:")
    }
}
