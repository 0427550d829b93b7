package org.melmevik.oneconfig.internal.ui.components.settings

/**
 * Small recursive-descent evaluator for typed number expressions. Grammar:
 * `expr := term (('+' | '-') term)*`, `term := factor (('*' | '/') factor)*`, `factor := NUM | '(' expr ')' | ('-' | '+') factor`.
 * Spaces are skipped; invalid numbers evaluate to `null`.
 */
internal class NumberExpression(private val src: String) {
    private var pos = 0

    /** The value of [src], or `null` when it isn't a complete, well-formed numeric expression. */
    fun evaluate(): Double? {
        val v = expression() ?: return null
        // Leftover input such as "2)" or "1e3" means the whole text is invalid, not just a prefix
        // value.
        if (peek() != null) return null
        return v
    }

    private fun peek(): Char? {
        while (pos < src.length && src[pos] == ' ') pos++
        return src.getOrNull(pos)
    }

    private fun expression(): Double? {
        var v = term() ?: return null
        while (true) {
            when (peek()) {
                '+' -> { pos++; v += term() ?: return null }
                '-' -> { pos++; v -= term() ?: return null }
                else -> return v
            }
        }
    }

    private fun term(): Double? {
        var v = factor() ?: return null
        while (true) {
            when (peek()) {
                '*' -> { pos++; v *= factor() ?: return null }
                '/' -> { pos++; v /= factor() ?: return null }
                else -> return v
            }
        }
    }

    private fun factor(): Double? = when (val c = peek()) {
        '(' -> {
            pos++
            val v = expression() ?: return null
            if (peek() != ')') return null
            pos++
            v
        }
        '-' -> { pos++; -(factor() ?: return null) }
        '+' -> { pos++; factor() ?: return null }
        else -> {
            val start = pos
            while (pos < src.length && (src[pos].isDigit() || src[pos] == '.')) pos++
            src.substring(start, pos).toDoubleOrNull()
        }
    }
}
