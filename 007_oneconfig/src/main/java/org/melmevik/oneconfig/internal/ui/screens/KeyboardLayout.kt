/*
 * Describes keyboard layouts by a translatable title and four rows of key characters, one
 * character per key. The iso flag marks layouts whose rows differ from the ANSI-style ones.
 */
package org.melmevik.oneconfig.internal.ui.screens

import org.melmevik.oneconfig.internal.ui.components.translated

enum class KeyboardLayout(
    val titleKey: String,
    val fallback: String,
    val iso: Boolean,
    val numberRow: String,
    val topRow: String,
    val homeRow: String,
    val bottomRow: String,
) {
    UsQwerty("oneconfig.keymap.layout.us", "US QWERTY", false, "`1234567890-=", "QWERTYUIOP[]\\", "ASDFGHJKL;'", "ZXCVBNM,./"),
    /**
     * Compared with UsQwerty, the top row drops the backslash, so it has 12 characters instead of
     * 13. The home row gains '#' and the bottom row begins with '\'.
     */
    UkQwerty("oneconfig.keymap.layout.uk", "UK QWERTY", true, "`1234567890-=", "QWERTYUIOP[]", "ASDFGHJKL;'#", "\\ZXCVBNM,./"),
    Azerty("oneconfig.keymap.layout.azerty", "French AZERTY", true, "²&é\"'(-è_çà)=", "AZERTYUIOP^$", "QSDFGHJKLMù*", "<WXCVBN,;:!"),
    Qwertz("oneconfig.keymap.layout.qwertz", "German QWERTZ", true, "^1234567890ß´", "QWERTZUIOPÜ+", "ASDFGHJKLÖÄ#", "<YXCVBNM,.-"),
    Dvorak("oneconfig.keymap.layout.dvorak", "Dvorak", false, "`1234567890[]", "',.PYFGCRL/=\\", "AOEUIDHTNS-", ";QJKXBMWVZ"),
    Colemak("oneconfig.keymap.layout.colemak", "Colemak", false, "`1234567890-=", "QWFPGJLUY;[]\\", "ARSTDHNEIO'", "ZXCVBKM,./");

    /**
     * Looks up titleKey through translated and passes fallback as the default text.
     */
    val title: String get() = translated(titleKey, fallback)
}
