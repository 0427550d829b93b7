/*
 * Describes a user-made theme as a few colors and enum choices, expands it into a full UITheme,
 * and round-trips it through a compact share code. toUITheme starts from the base family's palette
 * and overlays the custom colors, shapes and font, then registers extra shapes, an optional accent
 * palette and a control-track color on the result. encode runs toJson without the id through
 * Deflate and URL-safe Base64 behind a prefix. decode reverses this with length and size caps, and
 * fromJson validates every field before building a spec.
 */
package org.melmevik.oneconfig.internal.ui.themes

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.toArgb
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import org.melmevik.oneconfig.utils.v1.JsonUtils
import java.io.ByteArrayOutputStream
import java.util.Base64
import java.util.zip.Deflater
import java.util.zip.Inflater

/**
 * A user-created theme: a small set of hex colors, a base family, a corner shape, a glass intensity
 * and a font. Everything else the theme needs is taken from the base family in [toUITheme].
 */
@Immutable
data class CustomThemeSpec(
    val id: String,
    val name: String,
    val base: CustomBase,
    val light: Boolean,
    val background: Color,
    val surface: Color,
    val text: Color,
    val textSecondary: Color,
    val border: Color,
    /** null keeps the base theme's accent. */
    val accent: Color?,
    val corners: CustomCorners,
    val glass: Int,
    val font: CustomFont = nativeFont(base),
) {
    /** Custom themes get a prefix so their ids stay apart from the bundled themes. */
    val themeId: String get() = "custom-$id"

    /**
     * Recomputes the whole theme on each call from the base palette, so any field not set here is
     * inherited from baseTheme(base, light).
     */
    fun toUITheme(): UITheme {
        val palette = baseTheme(base, light)
        val transparent = base == CustomBase.POLYGLASS
        // Glass is clamped to 0..100 and scaled to 0..1, so 150 acts like 100 and -5 like 0.
        val glassAmount = glass.coerceIn(0, 100) / 100f
        val corner = cornerShapes(corners)

        // Custom colors supply RGB while non-glass bases keep each slot's base alpha; for
        // POLYGLASS with glass 60, pageBackground alpha is 1 - 0.45 × 0.6 = 0.73 and
        // popupBackground is 1 - 0.2 × 0.6 = 0.88.
        val next = palette.copy(
            id = themeId,
            name = name,
            pageBackground = background.copy(alpha = if (transparent) 1f - 0.45f * glassAmount else palette.pageBackground.alpha),
            sidebarBackground = lerp(background, surface, 0.25f).copy(alpha = if (transparent) 1f - 0.4f * glassAmount else palette.sidebarBackground.alpha),
            chipBackground = surface.copy(alpha = if (transparent) 0.7f else palette.chipBackground.alpha),
            modCardBackground = surface.copy(alpha = if (transparent) 0.35f else palette.modCardBackground.alpha),
            componentBackground = surface.copy(alpha = if (transparent) 1f - 0.55f * glassAmount else palette.componentBackground.alpha),
            popupBackground = surface.copy(alpha = if (transparent) 1f - 0.2f * glassAmount else palette.popupBackground.alpha),
            borderColor = border,
            textColor = text,
            textColorSecondary = textSecondary,
            accentTextColor = accent?.let { readableOn(it) } ?: palette.accentTextColor,
            controlThumbColor = palette.controlThumbColor,
            backgroundShape = corner.background,
            buttonShape = corner.small,
            cardShape = corner.medium,
            chipShape = corner.tiny,
            componentShape = corner.small,
            popupShape = corner.medium,
            circleShape = corner.circle,
            typography = fontTypography(font),
        )
        UITheme.copyExtras(palette.previewImage, themeId)
        // Polyglass with no glass drops its glass effects.
        if (transparent && glass <= 0) next.withoutGlassEffects()
        // Reset the palette before the accent one is registered.
        clearPalette(themeId)
        next.withShapes(corner.modIcon, corner.scrollBar)
        // Only an explicit accent registers a palette, holding a single option that is also the
        // default (index 0); otherwise the base accent text color stays.
        if (accent != null) {
            next.withPalette(PaletteInfo(
                themeId = themeId,
                displayName = name,
                accents = listOf(PaletteAccentOption(name = name, primary = accent)),
                defaultIndex = 0,
            ))
        }
        // Control tracks sit halfway between the text and background colors.
        return next.withControlTrackColor(lerp(text, background, 0.5f))
    }

    /** The whole theme in a shareable string. [decode] is the inverse. */
    fun encode(): String {
        // The id is left out, so a decoded code takes whatever id the caller passes to decode.
        val bytes = toJson(withId = false).toString().toByteArray(Charsets.UTF_8)
        // Deflate output is drained in 256-byte chunks until finished, and end() frees the
        // deflater's native memory once all bytes are collected.
        val compressed = Deflater(Deflater.BEST_COMPRESSION).run {
            setInput(bytes)
            finish()
            val out = ByteArrayOutputStream()
            val buffer = ByteArray(256)
            while (!finished()) out.write(buffer, 0, deflate(buffer))
            end()
            out.toByteArray()
        }
        // The URL-safe alphabet without padding keeps '+', '/' and '=' out of the code.
        return CODE_PREFIX + Base64.getUrlEncoder().withoutPadding().encodeToString(compressed)
    }

    /** [withId] also writes the id, which share codes leave out. */
    internal fun toJson(withId: Boolean): JsonObject = JsonObject().apply {
        // fromJson accepts only version 1, so a format change needs a new number here and there.
        addProperty("v", 1)
        if (withId) addProperty("id", id)
        addProperty("name", name)
        // Enum names are written in lowercase; fromJson matches them ignoring case.
        addProperty("base", base.name.lowercase())
        addProperty("light", light)
        add("c", JsonObject().apply {
            addProperty("bg", hex(background))
            addProperty("surface", hex(surface))
            addProperty("text", hex(text))
            addProperty("text2", hex(textSecondary))
            addProperty("border", hex(border))
            // No accent writes no key, which fromJson reads the same as a JSON null: no accent.
            if (accent != null) addProperty("accent", hex(accent))
        })
        addProperty("corners", corners.name.lowercase())
        // Stored glass is clamped to the same 0..100 range that toUITheme and fromJson use.
        addProperty("glass", glass.coerceIn(0, 100))
        addProperty("font", font.name.lowercase())
    }

    companion object {
        const val MAX = 8
        const val NAME_LIMIT = 24

        /** Longer codes are rejected before decoding. */
        private const val MAX_CODE_LENGTH = 1024
        /**
         * Caps the inflated JSON so a short code cannot expand into a large buffer.
         */
        private const val MAX_JSON_BYTES = 4096
        const val CODE_PREFIX = "OC1."
        /**
         * Accepts only '#' followed by exactly eight hex digits, the AARRGGBB form that hex()
         * writes.
         */
        private val HEX = Regex("^#[0-9A-Fa-f]{8}$")

        /** A new theme seeded with the colors of a base theme. */
        fun fromBase(id: String, name: String, base: CustomBase, light: Boolean): CustomThemeSpec {
            // Background and surface are forced opaque because toUITheme reapplies each base's
            // translucency itself.
            val palette = baseTheme(base, light)
            return CustomThemeSpec(
                id = id,
                name = sanitizeName(name),
                base = base,
                light = light,
                background = palette.pageBackground.copy(alpha = 1f),
                surface = palette.componentBackground.copy(alpha = 1f),
                text = palette.textColor,
                textSecondary = palette.textColorSecondary,
                border = palette.borderColor,
                accent = null,
                corners = if (base == CustomBase.MINECRAFT) CustomCorners.SQUARE else CustomCorners.ROUNDED,
                glass = when (base) {
                    // The when covers every CustomBase, so adding a base fails to compile until it
                    // gets a glass default here.
                    CustomBase.POLYGLASS -> 100
                    CustomBase.POLYFROSTED -> 50
                    CustomBase.MINECRAFT -> 0
                },
            )
        }

        /** Parses a code made by [encode]; returns null if the code or its contents are invalid. */
        fun decode(code: String, id: String): CustomThemeSpec? {
            // Trimming first keeps stray whitespace around a pasted code from failing the prefix
            // or length check.
            val trimmed = code.trim()
            if (trimmed.length > MAX_CODE_LENGTH || !trimmed.startsWith(CODE_PREFIX)) return null
            // Invalid Base64 throws, and runCatching maps that to null.
            val compressed = runCatching {
                Base64.getUrlDecoder().decode(trimmed.substring(CODE_PREFIX.length))
            }.getOrNull() ?: return null
            // inflate returns null for a corrupt, truncated or oversized payload.
            val json = inflate(compressed) ?: return null
            val root = JsonUtils.parseOrNull(json)?.takeIf { it.isJsonObject }?.asJsonObject ?: return null
            return fromJson(root, id)
        }

        /**
         * runCatching turns any exception from Gson accessors into null, and each return null
         * inside it exits fromJson directly.
         */
        internal fun fromJson(root: JsonObject, id: String): CustomThemeSpec? = runCatching {
            val version = root.int("v")
            if (version == null || version != 1) return null
            val baseName = root.string("base") ?: return null
            // An unknown base rejects the whole spec, whereas an unknown font only falls back.
            val base = CustomBase.entries.firstOrNull { it.name.equals(baseName, ignoreCase = true) } ?: return null
            // light must be a real JSON boolean; the string "true" is rejected.
            val light = root.get("light")?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isBoolean }?.asBoolean
                ?: return null
            val colors = root.get("c")?.takeIf { it.isJsonObject }?.asJsonObject ?: return null
            val accentRaw = colors.get("accent")
            // A present accent that is not a valid hex string rejects the spec, and a valid one is
            // forced fully opaque.
            val accent = if (accentRaw != null && !accentRaw.isJsonNull) {
                (parseHex(accentRaw) ?: return null).copy(alpha = 1f)
            } else {
                null
            }
            // Font is lenient: missing or unrecognised values become nativeFont(base).
            val font = root.string("font")
                ?.let { raw -> CustomFont.entries.firstOrNull { it.name.equals(raw, ignoreCase = true) } ?: nativeFont(base) }
                ?: nativeFont(base)
            val rawCorners = root.string("corners")
            // A missing corners key means ROUNDED, but a present unknown value rejects the spec.
            val corners = if (rawCorners != null) {
                CustomCorners.entries.firstOrNull { it.name.equals(rawCorners, ignoreCase = true) } ?: return null
            } else {
                CustomCorners.ROUNDED
            }
            // Background, surface and text are forced opaque, while text2 and border keep their
            // encoded alpha; a missing name sanitizes to "Custom" and a missing glass becomes 0.
            CustomThemeSpec(
                id = id,
                name = sanitizeName(root.string("name") ?: ""),
                base = base, light = light,
                background = (parseHex(colors.get("bg")) ?: return null).copy(alpha = 1f),
                surface = (parseHex(colors.get("surface")) ?: return null).copy(alpha = 1f),
                text = (parseHex(colors.get("text")) ?: return null).copy(alpha = 1f),
                textSecondary = parseHex(colors.get("text2")) ?: return null,
                border = parseHex(colors.get("border")) ?: return null,
                accent = accent,
                corners = corners,
                glass = (root.int("glass") ?: 0).coerceIn(0, 100),
                font = font,
            )
        }.getOrNull()

        /** Strips section signs and control characters, then trims the name to [NAME_LIMIT]. */
        fun sanitizeName(raw: String): String = raw.filter { it != '\u00a7' && !Character.isISOControl(it) }
            .trim().take(NAME_LIMIT).trim()
            .ifEmpty { "Custom" }

        /**
         * Decompresses in 512-byte steps and returns null instead of throwing.
         */
        private fun inflate(compressed: ByteArray): String? {
            val inflater = Inflater()
            return try {
                inflater.setInput(compressed)
                val out = ByteArrayOutputStream()
                val buffer = ByteArray(512)
                while (!inflater.finished()) {
                    val written = inflater.inflate(buffer)
                    // No output while the inflater wants more input or a dictionary means the
                    // stream is truncated or cannot be read, and the loop would otherwise never
                    // end.
                    if (written == 0 && (inflater.needsInput() || inflater.needsDictionary())) return null
                    // Checked before writing: with 4000 bytes already out and 512 more, 4512
                    // exceeds 4096 and decoding stops.
                    if (out.size() + written > MAX_JSON_BYTES) return null
                    out.write(buffer, 0, written)
                }
                String(out.toByteArray(), Charsets.UTF_8)
            } catch (_: Exception) {
                null
            } finally {
                // Runs on every path, including the early returns, so the inflater's native memory
                // is always released.
                inflater.end()
            }
        }

        private fun parseHex(element: JsonElement?): Color? {
            if (element == null || !element.isJsonPrimitive || !element.asJsonPrimitive.isString) return null
            val value = element.asString
            if (!HEX.matches(value)) return null
            // Eight hex digits can exceed Int's range, so they are parsed as a Long and then
            // narrowed; toInt keeps the low 32 bits as the ARGB value, and "#FF102030" becomes a
            // negative Int with alpha FF.
            return Color(value.substring(1).toLong(16).toInt())
        }

        /**
         * Uppercase, zero-padded to eight digits with alpha first, so the output always matches
         * HEX.
         */
        private fun hex(color: Color): String = String.format("#%08X", color.toArgb())
        /**
         * Returns null for a missing key and for numbers, booleans or objects.
         */
        private fun JsonObject.string(key: String): String? =
            get(key)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }?.asString
        /**
         * Any JSON number is accepted; non-finite values are dropped and fractions truncate toward
         * zero, so 42.9 becomes 42.
         */
        private fun JsonObject.int(key: String): Int? =
            get(key)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asDouble?.takeIf { it.isFinite() }?.toInt()
    }
}
