package org.melmevik.oneconfig.internal.ui.themes

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.toArgb
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import org.melmevik.design.ui.internal.themes.PaletteAccentOption
import org.melmevik.design.ui.internal.themes.PaletteInfo
import org.melmevik.design.ui.internal.themes.UITheme
import org.melmevik.design.ui.internal.themes.clearPalette
import org.melmevik.design.ui.internal.themes.readableOn
import org.melmevik.design.ui.internal.themes.withPalette
import org.melmevik.design.ui.theme.FontSlot
import org.melmevik.design.ui.theme.FontSlotSpec
import org.melmevik.oneconfig.utils.v1.JsonUtils
import java.io.ByteArrayOutputStream
import java.nio.charset.StandardCharsets
import java.util.Base64
import java.util.zip.Deflater
import java.util.zip.Inflater

/**
 * A player-made theme. [encode] packs it into an OC1 code, [toUITheme] turns it
 * into a live [UITheme].
 *
 * The OC1 code is `OC1.` + base64url(deflate(json)) where the json is [toJson]
 * (schema `v: 1`). The code length is checked before inflating and every field is
 * validated. Unknown extra JSON keys are ignored.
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
    /** null = keep the base theme's accent. */
    val accent: Color?,
    val corners: CustomCorners,
    /** Glass transparency, 0..100 (100 = most transparent). Only the PolyGlass base uses it. */
    val glass: Int,
    /** Built-in text font; defaults to the base's native font. */
    val font: CustomFont = nativeFont(base),
    /** The player's own font families per slot. */
    val fonts: Map<FontSlot, CustomFontPick> = emptyMap(),
) {
    /** Stable theme id used in UITheme. */
    val themeId: String get() = "custom-$id"

    /** The slot the text pick lives in: Pixel for the Minecraft font, Sans otherwise. */
    val textSlot: FontSlot
        get() = if (font == CustomFont.MINECRAFT) FontSlot.Pixel else FontSlot.Sans

    /** The player's text font pick, if any. */
    val textPick: CustomFontPick? get() = fonts[textSlot]

    /** Font specs for the theme's typography: only the text slot, Display and Mono picks are passed on. */
    fun fontSpecs(): Map<FontSlot, FontSlotSpec> =
        fonts.filterKeys { it == textSlot || it == FontSlot.Display || it == FontSlot.Mono }
            .mapValues { (_, pick) -> FontSlotSpec(family = pick.family, sizeAdjust = pick.sizeAdjust) }

    /** Switch the built-in font, dropping the text picks. */
    fun withBuiltinFont(font: CustomFont): CustomThemeSpec =
        copy(font = font, fonts = fonts - FontSlot.Sans - FontSlot.Pixel)

    /** Pick a text family, keeping the current pixel setting; blank or control-only input is ignored. */
    fun withTextFamily(family: String): CustomThemeSpec =
        withTextFamily(family, textPick != null && font == CustomFont.MINECRAFT)

    /**
     * Pick a text family for the Sans or the Pixel slot. Re-picking the same
     * family keeps its size adjust; a new family starts at 1.
     */
    fun withTextFamily(family: String, pixel: Boolean): CustomThemeSpec {
        val safe = sanitizeFamily(family) ?: return this
        // The size adjust is kept only when the same family is picked again, whichever text slot
        // held it.
        val adjust = textPick?.takeIf { it.family == safe }?.sizeAdjust ?: 1f
        return withTextPick(CustomFontPick(safe, adjust), pixel)
    }

    /** Move the existing text pick between Sans and Pixel; without a pick nothing changes. */
    fun withPixelText(pixel: Boolean): CustomThemeSpec {
        val pick = textPick ?: return this
        return withTextPick(pick, pixel)
    }

    /** Pick (or clear, family=null) the family for a slot. */
    fun withSlotFamily(slot: FontSlot, family: String?): CustomThemeSpec {
        val safe = family?.let(::sanitizeFamily)
        // A null family, or one that is blank after sanitizing, clears the slot.
        if (safe == null) return copy(fonts = fonts - slot)
        if (fonts[slot]?.family == safe) return this // re-pick, no-op
        return copy(fonts = fonts + (slot to CustomFontPick(safe)))
    }

    /** Adjustable size for any picked slot; clamped to the policy range. */
    fun withSizeAdjust(slot: FontSlot, value: Float): CustomThemeSpec {
        val pick = fonts[slot] ?: return this
        val clamped = UiFonts.clampSize(value)
        // The same instance is returned when the clamped value is unchanged.
        if (pick.sizeAdjust == clamped) return this
        return copy(fonts = fonts + (slot to pick.copy(sizeAdjust = clamped)))
    }

    /**
     * Sans and Pixel are exclusive. At most one of them holds a pick, and `font` is set to match
     * it.
     */
    private fun withTextPick(pick: CustomFontPick, pixel: Boolean): CustomThemeSpec =
        copy(
            font = if (pixel) CustomFont.MINECRAFT else CustomFont.POPPINS,
            fonts = (fonts - FontSlot.Sans - FontSlot.Pixel) +
                ((if (pixel) FontSlot.Pixel else FontSlot.Sans) to pick),
        )

    /** The live [UITheme] this creation renders as. */
    fun toUITheme(): UITheme {
        val b = baseTheme(base, light)
        val corner = cornerShapes(corners)
        val glassBase = base == CustomBase.POLYGLASS
        // g runs from 0 to 1. At glass 100 the alphas are page 0.55, sidebar 0.6, component 0.45
        // and popup 0.8. At glass 0 they are all 1.
        val g = glass.coerceIn(0, 100) / 100f
        val theme = b.copy(
            previewImage = themeId,
            name = name,
            pageBackground = background.copy(alpha = if (glassBase) 1f - 0.45f * g else b.pageBackground.alpha),
            sidebarBackground = lerp(background, surface, 0.25f).copy(
                alpha = if (glassBase) 1f - 0.40f * g else b.sidebarBackground.alpha,
            ),
            chipBackground = surface.copy(alpha = if (glassBase) 0.7f else b.chipBackground.alpha),
            modCardBackground = surface.copy(alpha = if (glassBase) 0.35f else b.modCardBackground.alpha),
            componentBackground = surface.copy(
                alpha = if (glassBase) 1f - 0.55f * g else b.componentBackground.alpha,
            ),
            popupBackground = surface.copy(alpha = if (glassBase) 1f - 0.20f * g else b.popupBackground.alpha),
            borderColor = border,
            textColor = text,
            textColorSecondary = textSecondary,
            accentTextColor = accent?.readableOn() ?: b.accentTextColor,
            controlThumbColor = b.controlThumbColor,
            backgroundShape = corner.background,
            sideBarNavigationEntryShape = corner.small,
            modCardShape = corner.medium,
            checkBoxShape = corner.tiny,
            buttonShape = corner.small,
            popupShape = corner.medium,
            circleShape = corner.circle,
            typography = fontTypography(font),
        )
        UITheme.copyExtras(b.previewImage, themeId)
        // A glass base at zero glass renders without glass effects.
        if (glassBase && glass <= 0) theme.withoutGlassEffects()
        // This runs on every call, before the accent palette is added, so a spec without an accent
        // does not pick up a palette from an earlier call with the same id.
        clearPalette(themeId)
        theme.withShapes(corner.modIcon, corner.scrollBar)
        accent?.let { derived ->
            // A custom accent becomes the theme's single palette option.
            theme.withPalette(
                PaletteInfo(
                    group = themeId,
                    label = name,
                    accents = listOf(PaletteAccentOption(name = name, color = derived)),
                    defaultAccent = 0,
                ),
            )
        }
        // The control track sits halfway between the text and the page background.
        return theme.withControlTrackColor(lerp(text, background, 0.5f))
    }

    /** The OC1 code string (the id is not part of it). */
    fun encode(): String {
        // The id is left out so the code describes only the look. decode takes the receiving
        // side's id separately.
        val bytes = toJson(withId = false).toString().toByteArray(StandardCharsets.UTF_8)
        val deflater = Deflater(Deflater.BEST_COMPRESSION).apply {
            setInput(bytes)
            finish()
        }
        val out = ByteArrayOutputStream()
        val buf = ByteArray(256)
        while (!deflater.finished()) out.write(buf, 0, deflater.deflate(buf))
        // Frees the deflater's native memory, since it is not reused.
        deflater.end()
        // URL-safe base64 without padding. decode uses the matching URL decoder, which accepts
        // unpadded input.
        return CODE_PREFIX + Base64.getUrlEncoder().withoutPadding().encodeToString(out.toByteArray())
    }

    // ---------- code <-> json ----------

    internal fun toJson(withId: Boolean): JsonObject {
        val root = JsonObject().apply {
            // Must match the version check in fromJson.
            addProperty("v", 1)
            if (withId) addProperty("id", id)
            addProperty("name", name)
            // Names are stored in lowercase. fromJson matches them case-insensitively.
            addProperty("base", base.name.lowercase())
            addProperty("light", light)
            add(
                "c",
                JsonObject().apply {
                    addProperty("bg", background.hex())
                    addProperty("surface", surface.hex())
                    addProperty("text", text.hex())
                    addProperty("text2", textSecondary.hex())
                    addProperty("border", border.hex())
                    accent?.let { addProperty("accent", it.hex()) }
                },
            )
            addProperty("corners", corners.name.lowercase())
            addProperty("glass", glass.coerceIn(0, 100))
            addProperty("font", font.name.lowercase())
            // Omitted when empty — exports without picks stay byte-identical.
            if (fonts.isNotEmpty()) add(
                "fonts",
                JsonObject().apply {
                    // Iterating the enum instead of the map gives a fixed key order, so equal
                    // specs always encode to the same code.
                    FontSlot.entries.forEach { slot ->
                        val pick = fonts[slot] ?: return@forEach
                        add(
                            slot.id,
                            JsonObject().apply {
                                addProperty("family", pick.family)
                                // Left out at 1 because parseFonts defaults a missing size-adjust
                                // to 1.
                                if (pick.sizeAdjust != 1f) addProperty("size-adjust", pick.sizeAdjust)
                            },
                        )
                    }
                },
            )
        }
        return root
    }

    companion object {
        const val CODE_PREFIX = "OC1."
        const val NAME_LIMIT = 24
        const val MAX = 8
        private const val MAX_CODE_LENGTH = 1024
        private const val MAX_JSON_BYTES = 4096

        /** Fresh creation starting from one of the base themes. */
        fun fromBase(id: String, name: String, base: CustomBase, light: Boolean): CustomThemeSpec {
            // Background and surface start opaque because toUITheme applies the alpha for each
            // base.
            val t = baseTheme(base, light)
            return CustomThemeSpec(
                id = id,
                name = sanitizeName(name),
                base = base,
                light = light,
                background = t.pageBackground.copy(alpha = 1f),
                surface = t.componentBackground.copy(alpha = 1f),
                text = t.textColor,
                textSecondary = t.textColorSecondary,
                border = t.borderColor,
                accent = null,
                corners = if (base == CustomBase.MINECRAFT) CustomCorners.SQUARE else CustomCorners.ROUNDED,
                // Starting glass per base.
                glass = when (base) { CustomBase.POLYGLASS -> 100; CustomBase.POLYFROSTED -> 50; CustomBase.MINECRAFT -> 0 },
            )
        }

        /**
         * Decode an OC1 code → null on any malformation or an over-long payload. The whole
         * length is checked before a single byte is inflated/parsed.
         */
        fun decode(code: String, id: String): CustomThemeSpec? {
            // Surrounding whitespace, common in pasted codes, is ignored.
            val trimmed = code.trim()
            // The raw length is checked before base64 decoding. 1024 base64 characters decode to
            // at most 768 compressed bytes.
            if (trimmed.length > MAX_CODE_LENGTH || !trimmed.startsWith(CODE_PREFIX)) return null
            val compressed = runCatching {
                // Characters outside the URL-safe alphabet make decode throw, and the code is
                // treated as malformed.
                Base64.getUrlDecoder().decode(trimmed.substring(CODE_PREFIX.length))
            }.getOrNull() ?: return null
            val json = inflate(compressed) ?: return null
            val element = JsonUtils.parseOrNull(json) ?: return null
            // Arrays and primitives are not theme objects.
            if (!element.isJsonObject) return null
            return fromJson(element.asJsonObject, id)
        }

        /**
         * The `return null` statements inside this inline lambda return from fromJson itself, and
         * any exception thrown while building the spec also ends as null.
         */
        internal fun fromJson(root: JsonObject, id: String): CustomThemeSpec? = runCatching {
            // A missing or non-numeric version gives null, which is not 1, so the code is
            // rejected.
            if (root.int("v") != 1) return null
            val base = CustomBase.entries.firstOrNull { it.name.equals(root.string("base"), true) } ?: return null
            val light = root.get("light")?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isBoolean }
                ?.asBoolean ?: return null
            val c = root.get("c")?.takeIf { it.isJsonObject }?.asJsonObject ?: return null
            // A missing or JSON-null accent means no accent, but an accent that is present and
            // malformed rejects the whole code.
            val accent = c.get("accent").let { e ->
                if (e == null || e.isJsonNull) null else parseHex(e)?.copy(alpha = 1f) ?: return null
            }
            CustomThemeSpec(
                id = id,
                name = sanitizeName(root.string("name").orEmpty()),
                base = base,
                light = light,
                background = parseHex(c.get("bg"))?.copy(alpha = 1f) ?: return null,
                surface = parseHex(c.get("surface"))?.copy(alpha = 1f) ?: return null,
                text = parseHex(c.get("text"))?.copy(alpha = 1f) ?: return null,
                textSecondary = parseHex(c.get("text2")) ?: return null,
                border = parseHex(c.get("border")) ?: return null,
                accent = accent,
                // Absent = rounded; an unknown value rejects the code.
                corners = root.string("corners")
                    ?.let { name -> CustomCorners.entries.firstOrNull { it.name.equals(name, true) } ?: return null }
                    ?: CustomCorners.ROUNDED,
                glass = (root.int("glass") ?: 0).coerceIn(0, 100),
                // Absent or unknown = the base's native font.
                font = root.string("font")
                    ?.let { name -> CustomFont.entries.firstOrNull { it.name.equals(name, true) } }
                    ?: nativeFont(base),
                fonts = parseFonts(root),
            )
        }.getOrNull()

        /** Extra-key friendly: unknown slots are ignored, families validated and sizes clamped. */
        private fun parseFonts(root: JsonObject): Map<FontSlot, CustomFontPick> {
            // A fonts value that is not an object is ignored instead of rejecting the code.
            val obj = root.get("fonts")?.takeIf { it.isJsonObject }?.asJsonObject ?: return emptyMap()
            return buildMap {
                obj.entrySet().forEach { (key, value) ->
                    val slot = FontSlot.fromId(key) ?: return@forEach
                    val pickObj = value.takeIf { it.isJsonObject }?.asJsonObject ?: return@forEach
                    val family = pickObj.string("family")?.let(::sanitizeFamily) ?: return@forEach
                    val adjust = pickObj.get("size-adjust")
                        ?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }
                        ?.asFloat ?: 1f
                    put(slot, CustomFontPick(family, UiFonts.clampSize(adjust)))
                }
            }
        }

        /** Family names are free text: control characters are stripped and the length is capped. */
        fun sanitizeFamily(raw: String): String? {
            // The second trim removes whitespace left at the end of the cut, for example when
            // character 64 is a space.
            val cleaned = raw.filterNot { it.isISOControl() }.trim().take(FAMILY_LIMIT).trim()
            return cleaned.ifEmpty { null }
        }

        private const val FAMILY_LIMIT = 64

        /** Strips formatting codes and control characters and caps the length. */
        fun sanitizeName(raw: String): String =
            raw.filterNot { it == '§' || it.isISOControl() }.trim().take(NAME_LIMIT).trim().ifEmpty { "Custom" }

        /**
         * Only #AARRGGBB is accepted, which is the form hex() writes. Six-digit colours are
         * rejected.
         */
        private val HEX = Regex("^#[0-9A-Fa-f]{8}$")

        /** inflate with a hard output cap — a hostile stream cannot balloon memory. */
        private fun inflate(data: ByteArray): String? {
            val inflater = Inflater()
            return try {
                inflater.setInput(data)
                val out = ByteArrayOutputStream()
                val buf = ByteArray(512)
                while (!inflater.finished()) {
                    val produced = inflater.inflate(buf)
                    // A truncated stream makes inflate return 0 while asking for more input;
                    // without this exit the loop would spin forever. A stream that needs a preset
                    // dictionary is rejected the same way.
                    if (produced == 0 && (inflater.needsInput() || inflater.needsDictionary())) return null
                    out.write(buf, 0, produced)
                    // The cap is checked after each chunk, so output stops at no more than
                    // MAX_JSON_BYTES plus one 512-byte buffer before the code is rejected.
                    if (out.size() > MAX_JSON_BYTES) return null
                }
                String(out.toByteArray(), StandardCharsets.UTF_8)
            } catch (_: Exception) {
                null
            } finally {
                inflater.end()
            }
        }

        private fun parseHex(element: JsonElement?): Color? {
            if (element == null || !element.isJsonPrimitive || !element.asJsonPrimitive.isString) return null
            val text = element.asString
            if (!HEX.matches(text)) return null
            // Eight hex digits can exceed Int.MAX_VALUE, so they are parsed as a Long and
            // truncated to the 32-bit ARGB int. For example, #FF112233 becomes a negative Int with
            // alpha 0xFF.
            return Color(java.lang.Long.parseLong(text.substring(1), 16).toInt())
        }

        /**
         * Writes the colour as #AARRGGBB with 8-bit channels, which parseHex reads back.
         */
        private fun Color.hex(): String = String.format("#%08X", toArgb())

        private fun JsonObject.string(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }?.asString

        // Bounded int conversion: out-of-range values saturate instead of throwing,
        // so a wild glass value is clamped to 0..100 rather than failing the import.
        private fun JsonObject.int(key: String): Int? {
            val prim = get(key)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber } ?: return null
            val value = prim.asDouble
            // Double.toInt saturates, so a value like 1e12 becomes Int.MAX_VALUE and glass then
            // clamps to 100. Infinite values give null.
            return if (value.isFinite()) value.toInt() else null
        }
    }
}
