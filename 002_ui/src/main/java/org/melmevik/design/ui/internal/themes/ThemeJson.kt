package org.melmevik.design.ui.internal.themes

import org.melmevik.design.ui.theme.InvalidThemeException

/**
 * The small JSON codec the theme files, rules and codes go through. Objects read as ordered
 * maps, arrays as lists and every number as a Double; [stringify] writes them back compactly in
 * the same order, so equal documents give equal text.
 */
internal object ThemeJson {

    /** The value [text] holds; bad JSON throws [InvalidThemeException]. */
    fun parse(text: String): Any? {
        val reader = Reader(text)
        reader.space()
        val value = reader.value()
        reader.space()
        if (!reader.done) reader.fail("Unexpected text after the JSON value")
        return value
    }

    fun stringify(value: Any?): String = StringBuilder().also { write(it, value) }.toString()

    /** [value] as JSON number text: whole numbers without a fraction, "1" rather than "1.0". */
    fun number(value: Double): String {
        require(value.isFinite()) { "JSON has no number $value." }
        return if (value == Math.rint(value) && Math.abs(value) < 1e15) value.toLong().toString() else value.toString()
    }

    /** [text] without leading and trailing white space. */
    fun trim(text: String): String = text.trim()

    private fun write(out: StringBuilder, value: Any?) {
        when (value) {
            null -> out.append("null")
            is Boolean -> out.append(value)
            is Number -> out.append(number(value.toDouble()))
            is String -> quote(out, value)
            is Map<*, *> -> {
                out.append('{')
                value.entries.forEachIndexed { i, (key, item) ->
                    if (i > 0) out.append(',')
                    quote(out, key as String)
                    out.append(':')
                    write(out, item)
                }
                out.append('}')
            }
            is List<*> -> {
                out.append('[')
                value.forEachIndexed { i, item ->
                    if (i > 0) out.append(',')
                    write(out, item)
                }
                out.append(']')
            }
            else -> throw IllegalArgumentException("${value::class.java.name} is not a JSON value.")
        }
    }

    private fun quote(out: StringBuilder, text: String) {
        out.append('"')
        for (c in text) {
            when (c) {
                '"' -> out.append("\\\"")
                '\\' -> out.append("\\\\")
                '\n' -> out.append("\\n")
                '\r' -> out.append("\\r")
                '\t' -> out.append("\\t")
                '\b' -> out.append("\\b")
                '\u000C' -> out.append("\\f")
                else -> if (c < ' ') out.append("\\u").append(c.code.toString(16).padStart(4, '0')) else out.append(c)
            }
        }
        out.append('"')
    }

    private class Reader(val text: String) {
        var at = 0
        val done: Boolean get() = at >= text.length

        fun fail(message: String): Nothing =
            throw InvalidThemeException("The text is not valid JSON: $message at character ${at + 1}.")

        fun space() {
            while (at < text.length && text[at] in " \t\r\n") at++
        }

        fun value(): Any? {
            if (done) fail("Unexpected end")
            return when (val c = text[at]) {
                '{' -> obj()
                '[' -> list()
                '"' -> string()
                't' -> word("true", true)
                'f' -> word("false", false)
                'n' -> word("null", null)
                else -> if (c == '-' || c in '0'..'9') number() else fail("Unexpected '$c'")
            }
        }

        private fun word(word: String, value: Any?): Any? {
            if (!text.startsWith(word, at)) fail("Unexpected text")
            at += word.length
            return value
        }

        private fun obj(): Map<String, Any?> {
            val out = LinkedHashMap<String, Any?>()
            at++
            space()
            if (!done && text[at] == '}') {
                at++
                return out
            }
            while (true) {
                space()
                if (done || text[at] != '"') fail("Expected a name")
                val key = string()
                space()
                if (done || text[at] != ':') fail("Expected ':'")
                at++
                space()
                out[key] = value()
                space()
                if (done) fail("Unexpected end")
                when (text[at++]) {
                    ',' -> continue
                    '}' -> return out
                    else -> { at--; fail("Expected ',' or '}'") }
                }
            }
        }

        private fun list(): List<Any?> {
            val out = ArrayList<Any?>()
            at++
            space()
            if (!done && text[at] == ']') {
                at++
                return out
            }
            while (true) {
                space()
                out.add(value())
                space()
                if (done) fail("Unexpected end")
                when (text[at++]) {
                    ',' -> continue
                    ']' -> return out
                    else -> { at--; fail("Expected ',' or ']'") }
                }
            }
        }

        private fun string(): String {
            val out = StringBuilder()
            at++
            while (true) {
                if (done) fail("Unterminated string")
                val c = text[at++]
                when {
                    c == '"' -> return out.toString()
                    c == '\\' -> {
                        if (done) fail("Unterminated string")
                        when (val e = text[at++]) {
                            '"', '\\', '/' -> out.append(e)
                            'b' -> out.append('\b')
                            'f' -> out.append('\u000C')
                            'n' -> out.append('\n')
                            'r' -> out.append('\r')
                            't' -> out.append('\t')
                            'u' -> {
                                val hex = text.substring(at, minOf(at + 4, text.length))
                                val code = if (hex.length == 4) hex.toIntOrNull(16) else null
                                if (code == null) fail("Bad \\u escape")
                                out.append(code.toChar())
                                at += 4
                            }
                            else -> { at--; fail("Bad escape") }
                        }
                    }
                    c < ' ' -> { at--; fail("Control character in string") }
                    else -> out.append(c)
                }
            }
        }

        private fun number(): Double {
            val start = at
            if (text[at] == '-') at++
            fun digits() {
                val from = at
                while (!done && text[at] in '0'..'9') at++
                if (at == from) fail("Expected a digit")
            }
            digits()
            if (!done && text[at] == '.') {
                at++
                digits()
            }
            if (!done && (text[at] == 'e' || text[at] == 'E')) {
                at++
                if (!done && (text[at] == '+' || text[at] == '-')) at++
                digits()
            }
            return text.substring(start, at).toDouble()
        }
    }
}
