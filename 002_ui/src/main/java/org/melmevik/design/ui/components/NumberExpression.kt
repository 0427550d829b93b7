package org.melmevik.design.ui.components

/** Recursive-descent evaluator for `+`, `-`, `*`, `/` with parentheses. */
private class NumberExpression(private val src: String) {
    private var pos = 0
    /**
     * Null unless the whole input is consumed, so trailing text such as "2 3" or "4)" is rejected
     * rather than ignored.
     */
    fun evaluate(): Double? = expression()?.takeIf { peek() == null }

    private fun peek(): Char? {
        while (pos < src.length && src[pos] == ' ') pos++
        return src.getOrNull(pos)
    }

    /**
     * The loop folds left to right, so "8-2-1" gives 5, not 7.
     */
    private fun expression(): Double? {
        var value = term() ?: return null
        while (true) when (peek()) {
            '+' -> { pos++; value += term() ?: return null }
            '-' -> { pos++; value -= term() ?: return null }
            else -> return value
        }
    }

    /**
     * Called beneath expression(), so "2+3*4" gives 14.
     */
    private fun term(): Double? {
        var value = factor() ?: return null
        while (true) when (peek()) {
            '*' -> { pos++; value *= factor() ?: return null }
            '/' -> { pos++; value /= factor() ?: return null }
            else -> return value
        }
    }

    private fun factor(): Double? = when (peek()) {
        '-' -> { pos++; factor()?.let { -it } }
        '+' -> { pos++; factor() }
        '(' -> {
            pos++
            val value = expression() ?: return null
            if (peek() != ')') return null
            pos++
            value
        }
        else -> {
            val start = pos
            while (pos < src.length && (src[pos].isDigit() || src[pos] == '.')) pos++
            src.substring(start, pos).toDoubleOrNull()
        }
    }
}
