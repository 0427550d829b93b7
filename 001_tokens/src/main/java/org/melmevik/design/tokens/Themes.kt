/*
 * Defines twelve prebuilt Theme values, each made by passing a fixed positional list to the Theme
 * constructor: three enums, a boolean, two floats, a boolean, a font string, a run of packed
 * colour ints, then three ShadowLayer lists. ALL gathers them, and `of` picks one by linear search
 * over ALL. A theme declared here but left out of ALL can never be returned by `of`. Nothing links
 * sibling themes, so a colour changed in one is not carried over to the others.
 */
package org.melmevik.design.tokens

object Themes {
    // Colours are packed ARGB ints; the three trailing lists are the shadow ladders.

    // ── DARK
    @JvmField
    val DARK: Theme = Theme(
        Scheme.Dark, Style.Flat, Contrast.Normal, false, 2f, 1f, true, "Poppins",
        -14735828, -15657188, -15459551, -15261916, -15064535, -15064535, -2761729, -6972230, -9463297,
        -2133468161, 450223103, 1809177599, -12558849, -12558849, -1, -12558849, -2542025, -1, -296591,
        534328887, 1945860465, -16742833, -1, -15092113, 520128079, 1931064943, -22264, -14998986, -2322176,
        536848648, 1943834880, -16745041, -1, -16733460, 520125871, 1929423596, 349559807, 617995263,
        335544320, 603979776, -1643837429, -16645110,
        listOf(ShadowLayer(0f, 1f, 2f, 0f, 1124205578), ShadowLayer(0f, 3f, 8f, 0f, 939656202)),
        listOf(ShadowLayer(0f, 4f, 8f, 0f, 1124205578), ShadowLayer(0f, 12f, 28f, 0f, 1510081546)),
        listOf(ShadowLayer(0f, 8f, 16f, 0f, 1325532170), ShadowLayer(0f, 24f, 56f, 0f, 2063729674))
    )

    /**
     * Differs from DARK in Contrast.High, in 3f instead of 2f as the fifth argument, and in many
     * colour slots. Several values now appear in two slots that differ in DARK; -28023 is one
     * example. The three shadow lists are the same as DARK's.
     */
    @JvmField
    val DARK_HC: Theme = Theme(
        Scheme.Dark, Style.Flat, Contrast.High, false, 3f, 1f, true, "Poppins",
        -14735828, -15657188, -15459551, -15261916, -15064535, -15064535, -2761729, -5787699, -7491585,
        -2133468161, 1725291519, -5787699, -12888842, -13680157, -1, -12888842, -4915176, -1, -28023,
        534328887, -28023, -16751045, -1, -12793214, 520128079, -12793214, -22264, -14998986, -283078,
        536848648, -283078, -16752762, -1, -12861697, 520125871, -12861697, 701881343, 1205197823,
        335544320, 603979776, -1643837429, -16645110,
        listOf(ShadowLayer(0f, 1f, 2f, 0f, 1124205578), ShadowLayer(0f, 3f, 8f, 0f, 939656202)),
        listOf(ShadowLayer(0f, 4f, 8f, 0f, 1124205578), ShadowLayer(0f, 12f, 28f, 0f, 1510081546)),
        listOf(ShadowLayer(0f, 8f, 16f, 0f, 1325532170), ShadowLayer(0f, 24f, 56f, 0f, 2063729674))
    )

    // ── Glass
    @JvmField
    val DARK_GLASS: Theme = Theme(
        Scheme.Dark, Style.Glass, Contrast.Normal, true, 2f, 1f, true, "Poppins",
        -1944709091, -1944709091, -1726868455, 1713382186, 1931617580, -870967267, -1, -1275068417, -7429377,
        -2130706433, 352321535, 2063597567, -12558849, -12558849, -1, -12558849, -2542025, -1, -296591,
        534328887, 1945860465, -16742833, -1, -15092113, 520128079, 1931064943, -22264, -14998986, -2322176,
        536848648, 1943834880, -16745041, -1, -16733460, 520125871, 1929423596, 352321535, 620756991,
        335544320, 603979776, Int.MIN_VALUE, -16645110,
        listOf(ShadowLayer(0f, 1f, 2f, 0f, 1124205578), ShadowLayer(0f, 3f, 8f, 0f, 939656202)),
        listOf(ShadowLayer(0f, 4f, 8f, 0f, 1124205578), ShadowLayer(0f, 12f, 28f, 0f, 1510081546)),
        listOf(ShadowLayer(0f, 8f, 16f, 0f, 1325532170), ShadowLayer(0f, 24f, 56f, 0f, 2063729674))
    )

    /**
     * Unlike DARK_GLASS, this passes false as the fourth argument, and its first six colours are
     * replaced. The third-from-last colour stays Int.MIN_VALUE, and the shadow lists match the
     * other dark themes.
     */
    @JvmField
    val DARK_GLASS_HC: Theme = Theme(
        Scheme.Dark, Style.Glass, Contrast.High, false, 3f, 1f, true, "Poppins",
        -15329251, -15329251, -15592423, -15066078, -15000028, -15329251, -1, -4539716, -7363585,
        -2130706433, 1476395007, -4539716, -12954635, -13680157, -1, -12954635, -4915176, -1, -28794,
        534328887, -28794, -16751045, -1, -13055873, 520128079, -13055873, -22264, -14998986, -480200,
        536848648, -480200, -16752762, -1, -13517569, 520125871, -13517569, 704643071, 1207959551,
        335544320, 603979776, Int.MIN_VALUE, -16645110,
        listOf(ShadowLayer(0f, 1f, 2f, 0f, 1124205578), ShadowLayer(0f, 3f, 8f, 0f, 939656202)),
        listOf(ShadowLayer(0f, 4f, 8f, 0f, 1124205578), ShadowLayer(0f, 12f, 28f, 0f, 1510081546)),
        listOf(ShadowLayer(0f, 8f, 16f, 0f, 1325532170), ShadowLayer(0f, 24f, 56f, 0f, 2063729674))
    )

    // ── PIXEL
    @JvmField
    val DARK_PIXEL: Theme = Theme(
        Scheme.Dark, Style.Pixel, Contrast.Normal, false, 2f, 0f, false, "Minecraft",
        -14735828, -15657188, -15459551, -15261916, -15064535, -15064535, -2761729, -6972230, -9463297,
        -2133468161, 450223103, 1809177599, -12558849, -12558849, -1, -1, -2542025, -1, -296591,
        534328887, 1945860465, -16742833, -1, -15092113, 520128079, 1931064943, -22264, -14998986, -2322176,
        536848648, 1943834880, -16745041, -1, -16733460, 520125871, 1929423596, 349559807, 617995263,
        335544320, 603979776, -1643837429, -16645110,
        emptyList(), emptyList(), emptyList()
    )

    /**
     * Uses DARK_HC's colours with one change: the sixteenth slot is -1 instead of -12888842. Like
     * DARK_PIXEL, it passes 0f and false as the sixth and seventh arguments, another font string
     * and three empty shadow lists. Code that reads a shadow ladder therefore has to cope with an
     * empty list for the pixel style.
     */
    @JvmField
    val DARK_PIXEL_HC: Theme = Theme(
        Scheme.Dark, Style.Pixel, Contrast.High, false, 3f, 0f, false, "Minecraft",
        -14735828, -15657188, -15459551, -15261916, -15064535, -15064535, -2761729, -5787699, -7491585,
        -2133468161, 1725291519, -5787699, -12888842, -13680157, -1, -1, -4915176, -1, -28023,
        534328887, -28023, -16751045, -1, -12793214, 520128079, -12793214, -22264, -14998986, -283078,
        536848648, -283078, -16752762, -1, -12861697, 520125871, -12861697, 701881343, 1205197823,
        335544320, 603979776, -1643837429, -16645110,
        emptyList(), emptyList(), emptyList()
    )

    // ── LIGHT
    @JvmField
    val LIGHT: Theme = Theme(
        Scheme.Light, Style.Flat, Contrast.Normal, false, 2f, 1f, true, "Poppins",
        -4143134, -3090445, -3616789, -1906952, -1512455, -1117957, -14998986, -12761760, -14274348,
        -2145705418, 437985846, -1944378826, -12558849, -12558849, -1, -12558849, -2542025, -1, -6874594,
        618214967, 1939282462, -16742833, -1, -16754382, 604014159, 1929402674, -22264, -14998986, -9681664,
        620734728, 1936475392, -16745041, -1, -16755851, 604011951, 1929401205, 253436470, 521871926,
        251658240, 520093696, 1796940342, -14998986,
        listOf(ShadowLayer(0f, 1f, 2f, 0f, 521871926), ShadowLayer(0f, 3f, 8f, 0f, 437985846)),
        listOf(ShadowLayer(0f, 4f, 8f, 0f, 521871926), ShadowLayer(0f, 12f, 28f, 0f, 689644086)),
        listOf(ShadowLayer(0f, 8f, 16f, 0f, 605758006), ShadowLayer(0f, 24f, 56f, 0f, 941302326))
    )

    // ── Light + High Contrast
    @JvmField
    val LIGHT_HC: Theme = Theme(
        Scheme.Light, Style.Flat, Contrast.High, false, 3f, 1f, true, "Poppins",
        -4143134, -3090445, -3616789, -1906952, -1512455, -1117957, -14998986, -13682863, -14940997,
        -2145705418, -2145705418, -13682863, -13680157, -13680157, -1, -13680157, -4915176, -1, -9043958,
        618214967, -9043958, -16751045, -1, -16760542, 604014159, -16760542, -22264, -14998986, -11522048,
        620734728, -11522048, -16752762, -1, -16761769, 604011951, -16761769, 521871926, 1025188406,
        251658240, 520093696, 1796940342, -14998986,
        listOf(ShadowLayer(0f, 1f, 2f, 0f, 521871926), ShadowLayer(0f, 3f, 8f, 0f, 437985846)),
        listOf(ShadowLayer(0f, 4f, 8f, 0f, 521871926), ShadowLayer(0f, 12f, 28f, 0f, 689644086)),
        listOf(ShadowLayer(0f, 8f, 16f, 0f, 605758006), ShadowLayer(0f, 24f, 56f, 0f, 941302326))
    )

    /**
     * Only the two normal-contrast glass themes pass true as the fourth argument. Both this theme
     * and LIGHT carry 42 colour ints, but this one wraps them across lines differently, so compare
     * slots by counting positions, not columns. Slots 1–12, 37, 38 and 41 differ from LIGHT, and
     * the rest match.
     */
    @JvmField
    val LIGHT_GLASS: Theme = Theme(
        Scheme.Light, Style.Glass, Contrast.Normal, true, 2f, 1f, true, "Poppins",
        -1493500929, -1493500929, -1192037127, 1476395007, 1728053247, -772343556, -15855336, -1643245288,
        -14272312, -2146561768, -1929379841, 2047742232, -12558849, -12558849, -1, -12558849, -2542025, -1,
        -6874594, 618214967, 1939282462, -16742833, -1, -16754382, 604014159, 1929402674, -22264, -14998986,
        -9681664, 620734728, 1936475392, -16745041, -1, -16755851, 604011951, 1929401205, 252580120, 521015576,
        251658240, 520093696, 1493172224, -14998986,
        listOf(ShadowLayer(0f, 1f, 2f, 0f, 521871926), ShadowLayer(0f, 3f, 8f, 0f, 437985846)),
        listOf(ShadowLayer(0f, 4f, 8f, 0f, 521871926), ShadowLayer(0f, 12f, 28f, 0f, 689644086)),
        listOf(ShadowLayer(0f, 8f, 16f, 0f, 605758006), ShadowLayer(0f, 24f, 56f, 0f, 941302326))
    )

    /**
     * Like DARK_GLASS_HC, this passes false as the fourth argument even though the style is Glass.
     * Slot 41 keeps LIGHT_GLASS's 1493172224.
     */
    @JvmField
    val LIGHT_GLASS_HC: Theme = Theme(
        Scheme.Light, Style.Glass, Contrast.High, false, 3f, 1f, true, "Poppins",
        -328705, -328705, -854791, -197377, -197121, -591620, -15855336, -11513256, -14272312,
        -2146561768, 1930301720, -11513256, -13680157, -13680157, -1, -13680157, -4915176, -1, -7138022,
        618214967, -7138022, -16751045, -1, -16754895, 604014159, -16754895, -22264, -14998986, -9681664,
        620734728, -9681664, -16752762, -1, -16756365, 604011951, -16756365, 521015576, 1024332056,
        251658240, 520093696, 1493172224, -14998986,
        listOf(ShadowLayer(0f, 1f, 2f, 0f, 521871926), ShadowLayer(0f, 3f, 8f, 0f, 437985846)),
        listOf(ShadowLayer(0f, 4f, 8f, 0f, 521871926), ShadowLayer(0f, 12f, 28f, 0f, 689644086)),
        listOf(ShadowLayer(0f, 8f, 16f, 0f, 605758006), ShadowLayer(0f, 24f, 56f, 0f, 941302326))
    )

    /**
     * Matches LIGHT in all 42 colours except the sixteenth, which is -16777216 instead of
     * -12558849. It also makes the same pixel-only changes as the dark pixel themes: 0f, false,
     * another font string and empty shadow lists.
     */
    @JvmField
    val LIGHT_PIXEL: Theme = Theme(
        Scheme.Light, Style.Pixel, Contrast.Normal, false, 2f, 0f, false, "Minecraft",
        -4143134, -3090445, -3616789, -1906952, -1512455, -1117957, -14998986, -12761760, -14274348,
        -2145705418, 437985846, -1944378826, -12558849, -12558849, -1, -16777216, -2542025, -1, -6874594,
        618214967, 1939282462, -16742833, -1, -16754382, 604014159, 1929402674, -22264, -14998986, -9681664,
        620734728, 1936475392, -16745041, -1, -16755851, 604011951, 1929401205, 253436470, 521871926,
        251658240, 520093696, 1796940342, -14998986,
        emptyList(), emptyList(), emptyList()
    )

    /**
     * Matches LIGHT_HC slot for slot except the sixteenth colour.
     */
    @JvmField
    val LIGHT_PIXEL_HC: Theme = Theme(
        Scheme.Light, Style.Pixel, Contrast.High, false, 3f, 0f, false, "Minecraft",
        -4143134, -3090445, -3616789, -1906952, -1512455, -1117957, -14998986, -13682863, -14940997,
        -2145705418, -2145705418, -13682863, -13680157, -13680157, -1, -16777216, -4915176, -1, -9043958,
        618214967, -9043958, -16751045, -1, -16760542, 604014159, -16760542, -22264, -14998986, -11522048,
        620734728, -11522048, -16752762, -1, -16761769, 604011951, -16761769, 521871926, 1025188406,
        251658240, 520093696, 1796940342, -14998986,
        emptyList(), emptyList(), emptyList()
    )

    /**
     * Each entry holds a distinct scheme, style and contrast triple, so `of` finds at most one
     * match. The order (dark before light; flat, glass, pixel; normal before high) would only
     * matter if two entries shared a triple, since `first` returns the earliest match.
     */
    @JvmField
    val ALL: List<Theme> = listOf(
        DARK, DARK_HC, DARK_GLASS, DARK_GLASS_HC, DARK_PIXEL, DARK_PIXEL_HC,
        LIGHT, LIGHT_HC, LIGHT_GLASS, LIGHT_GLASS_HC, LIGHT_PIXEL, LIGHT_PIXEL_HC
    )

    /**
     * Scans ALL from the front and returns the first theme whose scheme, style and contrast all
     * equal the arguments. `first` throws NoSuchElementException when nothing matches, for example
     * for an enum value with no theme here. Example: of(Scheme.Light, Style.Glass, Contrast.High)
     * checks ten entries and returns LIGHT_GLASS_HC at index 9.
     */
    @JvmStatic
    fun of(scheme: Scheme, style: Style, contrast: Contrast): Theme =
        ALL.first { it.scheme == scheme && it.style == style && it.contrast == contrast }
}
