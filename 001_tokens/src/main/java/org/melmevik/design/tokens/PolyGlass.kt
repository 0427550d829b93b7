/*
 * Translucent-chrome values, split into Dark and Light objects that mirror each other member by
 * member, plus Effect parameters that belong to neither scheme. Int fields in Dark and Light are
 * packed ARGB colors, and their Float fields all lie between 0 and 1. Effect mixes lengths,
 * fractions and Int values.
 */
package org.melmevik.design.tokens

import kotlin.jvm.JvmField

/**
 * PolyGlass ("translucent chrome") tokens: per-scheme fills and state steps, plus effect
 * parameters.
 */
object PolyGlass {
    /**
     * Dark-scheme PolyGlass fills and state steps.
     */
    object Dark {
        /**
         * Hex literals above 0x7FFFFFFF are Long in Kotlin; toInt keeps the low 32 bits, so
         * 0x8C16181D becomes a negative Int with the same ARGB bits.
         */
        @JvmField val PAGE: Int = 0x8C16181D.toInt()
        @JvmField val SIDEBAR: Int = 0x99121419.toInt()
        @JvmField val CHIP: Int = 0x7322252C.toInt()
        /**
         * COMPONENT repeats CHIP's value but is a separate token.
         */
        @JvmField val COMPONENT: Int = 0x7322252C.toInt()
        @JvmField val CARD: Int = 0x6620232A.toInt()
        @JvmField val POPUP: Int = 0xCC16181DL.toInt()
        @JvmField val BORDER: Int = 0x14FFFFFF.toInt()
        @JvmField val BORDER_CONTROL: Int = 0x7AFFFFFF.toInt()
        @JvmField val TEXT: Int = 0xFFFFFFFF.toInt()
        @JvmField val TEXT_SECONDARY: Int = 0xB3FFFFFF.toInt()
        @JvmField val LINK: Int = 0xFF8EA2FFL.toInt()
        /**
         * HOVER stays below PRESSED, 0.08 against 0.14; Light keeps the same order at 0.06 and
         * 0.12.
         */
        @JvmField val HOVER: Float = 0.08f
        @JvmField val PRESSED: Float = 0.14f
        @JvmField val SCRIM: Int = 0x80000000.toInt()
        @JvmField val TINT: Float = 0.30f
        @JvmField val HOVER_GLOW: Float = 0.055f
        @JvmField val BLOOM: Float = 0.20f
        @JvmField val FLOOR_WINDOW: Float = 0.73f
        @JvmField val FLOOR_SIDEBAR: Float = 0.72f
        @JvmField val FLOOR_POPUP: Float = 0.80f
    }

    /**
     * Light-scheme PolyGlass fills and state steps.
     */
    object Light {
        @JvmField val PAGE: Int = 0xA6FAFBFFL.toInt()
        @JvmField val SIDEBAR: Int = 0xB8F2F4F9L.toInt()
        @JvmField val CHIP: Int = 0x66FFFFFF.toInt()
        @JvmField val COMPONENT: Int = 0x66FFFFFF.toInt()
        @JvmField val CARD: Int = 0x57FFFFFF.toInt()
        @JvmField val POPUP: Int = 0xD1F6F8FCL.toInt()
        @JvmField val BORDER: Int = 0x8CFFFFFFL.toInt()
        @JvmField val BORDER_CONTROL: Int = 0x7A0E1118.toInt()
        @JvmField val TEXT: Int = 0xFF0E1118L.toInt()
        /**
         * TEXT_SECONDARY and BORDER_CONTROL reuse TEXT's low 24 bits and differ from it only in
         * the alpha byte.
         */
        @JvmField val TEXT_SECONDARY: Int = 0x9E0E1118L.toInt()
        @JvmField val LINK: Int = 0xFF2638C8L.toInt()
        @JvmField val HOVER: Float = 0.06f
        @JvmField val PRESSED: Float = 0.12f
        @JvmField val SCRIM: Int = 0x59000000.toInt()
        @JvmField val TINT: Float = 0.36f
        @JvmField val HOVER_GLOW: Float = 0.2f
        @JvmField val BLOOM: Float = 0.45f
        @JvmField val FLOOR_WINDOW: Float = 0.84f
        @JvmField val FLOOR_SIDEBAR: Float = 0.85f
        @JvmField val FLOOR_POPUP: Float = 0.85f
    }

    /**
     * Effect values are shared by both schemes.
     */
    object Effect {
        @JvmField val REFRACTION_BAND: Float = 22f
        @JvmField val REFRACTION: Float = 0.85f
        /** Rim ring width. */
        @JvmField val RIM_WIDTH: Float = 1f
        /** Rim light direction. */
        @JvmField val RIM_LIGHT_X: Float = -0.57f
        /**
         * Together with RIM_LIGHT_X, (-0.57, -0.82) has a length of about 0.9986, close to a unit
         * direction.
         */
        @JvmField val RIM_LIGHT_Y: Float = -0.82f
        @JvmField val RIM_BASE: Float = 0.05f
        @JvmField val RIM_FACING: Float = 0.30f
        @JvmField val RIM_BACK: Float = 0.08f
        @JvmField val RIM_TINT_MIX: Float = 0.55f
        @JvmField val LIGHT_REACH: Float = 160f
        @JvmField val LIGHT_HEIGHT: Float = 0.25f
        @JvmField val LIGHT_GAIN: Float = 0.4f
        @JvmField val LIGHT_CAP: Float = 0.7f
        @JvmField val LIGHT_TINT_MIX: Float = 0.3f
        @JvmField val HOVER_GLOW_RADIUS: Float = 90f
        @JvmField val PULL: Float = 1f
        @JvmField val PULL_SMALL: Float = 0.75f
        /** Scale on press. */
        @JvmField val PRESS_SCALE: Float = 1.03f
        /**
         * BLOOM_DURATION, at 520, is longer than every value in Durations, whose largest is PAGE
         * at 450.
         */
        @JvmField val BLOOM_DURATION: Int = 520
        @JvmField val BIOME_SAMPLE: Int = 250
    }
}
