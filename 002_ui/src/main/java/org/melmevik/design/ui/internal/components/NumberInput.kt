package org.melmevik.design.ui.internal.components

/** Keeps what a number field accepts while typing: digits, the first '.', and a '-' only at the start. */
fun filterNumberInput(input: String): String {
    var seenDot = false
    return buildString {
        input.forEachIndexed { i, c ->
            when {
                c == '-' && i == 0 -> append(c)
                c == '.' && !seenDot -> {
                    seenDot = true
                    append(c)
                }
                c.isDigit() -> append(c)
            }
        }
    }
}
