// Replaces the render library org.melmevik.compose (not in the tree, not served): a Compose font whose file the
// Poly font registry knows by [key]. Compose Desktop only loads its own font classes, so the resolver below
// (PolyFontFamilies.resolver, provided by the host in every scene) hands each PolyFontSource to Compose as a font loaded from its bytes.
package org.melmevik.compose.backend

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontListFontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import java.util.Collections
import java.util.WeakHashMap

class PolyFontSource(
    val key: String,
    val bytes: () -> ByteArray,
    override val weight: FontWeight = FontWeight.Normal,
    override val style: FontStyle = FontStyle.Normal,
    val variationSettings: FontVariation.Settings? = null,
) : Font {
    /** The same font as Compose Desktop loads it. */
    val composeFont: Font by lazy {
        if (variationSettings != null) androidx.compose.ui.text.platform.Font(key, bytes, weight, style, variationSettings)
        else androidx.compose.ui.text.platform.Font(key, bytes, weight, style)
    }

    override fun equals(other: Any?): Boolean =
        other is PolyFontSource && other.key == key && other.weight == weight && other.style == style && other.variationSettings == variationSettings

    override fun hashCode(): Int = ((key.hashCode() * 31 + weight.hashCode()) * 31 + style.hashCode()) * 31 + variationSettings.hashCode()

    override fun toString(): String = "PolyFontSource($key, $weight, $style)"
}

/** Families of [PolyFontSource]s turned into families of fonts Compose Desktop loads (see PolyFontResolver). */
object PolyFontFamilies {
    private val families: MutableMap<FontFamily, FontFamily> = Collections.synchronizedMap(WeakHashMap())

    @JvmStatic
    fun loadable(fontFamily: FontFamily?): FontFamily? {
        if (fontFamily !is FontListFontFamily || fontFamily.fonts.none { it is PolyFontSource }) return fontFamily
        return families.getOrPut(fontFamily) { FontFamily(fontFamily.fonts.map { if (it is PolyFontSource) it.composeFont else it }) }
    }

    /** The font resolver to provide as LocalFontFamilyResolver in every scene. */
    val resolver: FontFamily.Resolver by lazy { PolyFontResolver.create() }
}
