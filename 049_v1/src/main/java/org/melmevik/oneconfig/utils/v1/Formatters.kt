/*
 * Turns instants, counts and byte sizes into short localized strings. Each public entry point
 * picks a unit bucket by magnitude, formats the number for the current locale (directly or through
 * scaled()), and passes it to translate() under a key built from one of three prefixes.
 * translate() asks the platform's i18n first and falls back to the built-in English table.
 * locale() reads the language code from that same i18n source and shares the last resolved Locale
 * through the volatile cachedLocale field.
 */
package org.melmevik.oneconfig.utils.v1

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import kotlin.math.abs
import org.jetbrains.annotations.ApiStatus
import org.melmevik.oneconfig.api.platform.v1.Platform

@ApiStatus.Experimental
public object Formatters {
    /**
     * Full keys are a prefix plus a suffix, and relative() builds time suffixes as "in_" + unit +
     * optional "s", or unit + optional "s" + "_ago", so table entries must follow that spelling.
     */
    private const val TIME = "oneconfig.format.time."
    private const val COUNT = "oneconfig.format.count."
    private const val SIZE = "oneconfig.format.size."

    /**
     * Each %s receives a number that is already formatted as a string, so the templates only place
     * it.
     */
    private val english: Map<String, String> = mapOf(
        TIME + "just_now" to "just now",
        TIME + "moment" to "in a moment",
        TIME + "seconds_ago" to "%s seconds ago",
        TIME + "minute_ago" to "%s minute ago",
        TIME + "minutes_ago" to "%s minutes ago",
        TIME + "hour_ago" to "%s hour ago",
        TIME + "hours_ago" to "%s hours ago",
        TIME + "day_ago" to "%s day ago",
        TIME + "days_ago" to "%s days ago",
        TIME + "month_ago" to "%s month ago",
        TIME + "months_ago" to "%s months ago",
        TIME + "year_ago" to "%s year ago",
        TIME + "years_ago" to "%s years ago",
        TIME + "in_seconds" to "in %s seconds",
        TIME + "in_minute" to "in %s minute",
        TIME + "in_minutes" to "in %s minutes",
        TIME + "in_hour" to "in %s hour",
        TIME + "in_hours" to "in %s hours",
        TIME + "in_day" to "in %s day",
        TIME + "in_days" to "in %s days",
        TIME + "in_month" to "in %s month",
        TIME + "in_months" to "in %s months",
        TIME + "in_year" to "in %s year",
        TIME + "in_years" to "in %s years",
        TIME + "today_at" to "Today, %s",
        TIME + "yesterday_at" to "Yesterday, %s",
        COUNT + "thousand" to "%sK",
        COUNT + "million" to "%sM",
        COUNT + "billion" to "%sB",
        COUNT + "trillion" to "%sT",
        SIZE + "bytes" to "%s B",
        SIZE + "kilobytes" to "%s KB",
        SIZE + "megabytes" to "%s MB",
        SIZE + "gigabytes" to "%s GB",
        SIZE + "terabytes" to "%s TB",
    )

    /**
     * Keeps the language code together with its Locale so a changed code misses the cache; one
     * reference write replaces both values at once.
     */
    @Volatile
    private var cachedLocale: Pair<String, Locale>? = null

    /** Power of 1024 thresholds for [size]. */
    private const val KIB = 1024.0
    /**
     * The size thresholds are powers of 1024, so 1536 bytes falls in the kilobyte bucket as 1.5.
     */
    private const val MIB = KIB * 1024
    private const val GIB = MIB * 1024
    private const val TIB = GIB * 1024

    @JvmStatic
    @JvmOverloads
    public fun relativeTime(instant: Instant, now: Instant = Instant.now()): String {
        // The value is positive when instant lies before now, so past times give positive values
        // and future times negative ones.
        val elapsed = Duration.between(instant, now).seconds
        val future = elapsed < 0
        val seconds = abs(elapsed)
        // Anything within 10 seconds either way becomes a fixed phrase, so the seconds bucket only
        // sees 10 to 59 and always takes the plural key; the table has no singular second entries.
        if (seconds < 10) return translate(if (future) TIME + "moment" else TIME + "just_now")
        val days = seconds / 86_400
        return when {
            seconds < 60 -> relative(future, "second", seconds)
            seconds < 3_600 -> relative(future, "minute", seconds / 60)
            seconds < 86_400 -> relative(future, "hour", seconds / 3_600)
            // Months count as 30 days and years as 365, so 45 days gives "1 month ago" and 400
            // days gives "1 year ago".
            days < 30 -> relative(future, "day", days)
            days < 365 -> relative(future, "month", days / 30)
            else -> relative(future, "year", days / 365)
        }
    }

    @JvmStatic
    @JvmOverloads
    public fun time(instant: Instant, zone: ZoneId = ZoneId.systemDefault(), now: Instant = Instant.now()): String {
        val locale = locale()
        val dateTime = instant.atZone(zone)
        val today = now.atZone(zone).toLocalDate()
        // The short clock text is formatted once and shared by the today and yesterday phrases.
        val clock = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withLocale(locale).format(dateTime)
        val date = dateTime.toLocalDate()
        // Dates are compared in the given zone, so 23:30 on the previous calendar day shows as
        // yesterday even if it was only an hour ago.
        return when (date) {
            today -> translate(TIME + "today_at", clock)
            today.minusDays(1) -> translate(TIME + "yesterday_at", clock)
            else -> DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT)
                .withLocale(locale).format(dateTime)
        }.replace('\u202f', ' ') // narrow no-break space -> plain space
    }

    @JvmStatic
    public fun count(n: Long): String {
        // Taking the magnitude as a Double avoids Long overflow, because abs(Long.MIN_VALUE) stays
        // negative as a Long.
        val magnitude = abs(n.toDouble())
        return when {
            magnitude < 1_000 -> NumberFormat.getIntegerInstance(locale()).format(n)
            // For example, 1_234_567 scales to 1.234567 and gives "1.2M". 999_999 gives 999.999,
            // which is truncated to "999K" rather than "1,000K".
            magnitude < 1_000_000 -> translate(COUNT + "thousand", scaled(n / 1_000.0))
            magnitude < 1_000_000_000 -> translate(COUNT + "million", scaled(n / 1_000_000.0))
            magnitude < 1_000_000_000_000.0 -> translate(COUNT + "billion", scaled(n / 1_000_000_000.0))
            else -> translate(COUNT + "trillion", scaled(n / 1_000_000_000_000.0))
        }
    }

    @JvmStatic
    public fun count(n: Int): String = count(n.toLong())

    @JvmStatic
    public fun size(bytes: Long): String {
        val magnitude = abs(bytes.toDouble())
        return when {
            // Values under 1024 are printed as whole bytes with locale grouping.
            magnitude < KIB -> translate(SIZE + "bytes", NumberFormat.getIntegerInstance(locale()).format(bytes))
            magnitude < MIB -> translate(SIZE + "kilobytes", scaled(bytes / KIB))
            magnitude < GIB -> translate(SIZE + "megabytes", scaled(bytes / MIB))
            magnitude < TIB -> translate(SIZE + "gigabytes", scaled(bytes / GIB))
            else -> translate(SIZE + "terabytes", scaled(bytes / TIB))
        }
    }

    private fun relative(future: Boolean, unit: String, amount: Long): String {
        // Only exactly 1 takes the singular key; 0 and every other value take the plural.
        val plural = amount != 1L
        val key = if (future) {
            TIME + "in_" + unit + (if (plural) "s" else "")
        } else {
            TIME + unit + (if (plural) "s" else "") + "_ago"
        }
        val s = NumberFormat.getIntegerInstance(locale()).format(amount)
        return translate(key, s)
    }

    private fun scaled(value: Double): String {
        // Below 100 one decimal is kept, and truncation toward zero turns 12.96 into "12.9" and
        // 150.7 into "150".
        val pattern = if (abs(value) < 100) "#,##0.#" else "#,##0"
        val format = DecimalFormat(pattern, DecimalFormatSymbols.getInstance(locale()))
        format.roundingMode = RoundingMode.DOWN
        return format.format(value)
    }

    /** Uses the platform translation, falling back to the built-in English text when the key is untranslated. */
    private fun translate(key: String, vararg args: Any): String {
        // An exception from the platform counts as no translation, and so does a result equal to
        // the key itself.
        val translated = runCatching { Platform.i18n().translateString(key, *args) }.getOrNull()
        if (translated != null && translated != key) return translated
        // A key missing from both sources is returned unchanged.
        val fallback = english[key] ?: return key
        return if (args.isEmpty()) fallback else String.format(locale(), fallback, *args)
    }

    /** Resolves the game's language code to a [Locale], caching the last lookup. */
    private fun locale(): Locale {
        // A missing, blank or echoed language code falls back to the JVM default locale without
        // touching the cache.
        val code = runCatching { Platform.i18n().translateString("language.code") }.getOrNull()
            ?.takeIf { it.isNotBlank() && it != "language.code" } ?: return Locale.getDefault()
        cachedLocale?.takeIf { it.first == code }?.let { return it.second }
        // Underscores become hyphens so that codes written with underscores parse as language
        // tags.
        val locale = Locale.forLanguageTag(code.replace('_', '-'))
        cachedLocale = code to locale
        return locale
    }
}
