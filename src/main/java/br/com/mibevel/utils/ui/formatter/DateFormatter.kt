/*
 * Converts between dates and strings for display and data exchange, and measures gaps between
 * dates. parse reads a string under one InputFormat layout, and the format overloads render a Date
 * by Type. Several composite Types recurse into simpler ones and join the parts through a resource
 * string. The locale-dependent layouts all come from getDateFormatForType, using LocaleHelper's
 * locale. Calendar-day checks use Joda-Time at start of day in the default zone, and Diff with
 * TimeUnit splits a millisecond span into counts per unit.
 */
package br.com.mibevel.utils.ui.formatter

import android.content.Context
import android.os.Build
import android.util.Log

import androidx.annotation.PluralsRes
import androidx.annotation.RequiresApi

import br.com.mibevel.utils.ui.R
import br.com.mibevel.utils.ui.helper.LocaleHelper

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.Date

import kotlin.math.roundToLong

import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.chrono.ISOChronology
import org.joda.time.format.ISODateTimeFormat

object DateFormatter {

    /**
     * The Context is ignored; the call forwards straight to the context-free parse.
     */
    @Deprecated("Does not need context anymore",
        replaceWith = ReplaceWith("DateFormatter.parse(date, format)", "br.com.mibevel.utils.ui.formatter.DateFormatter"))
    @JvmStatic
    @JvmOverloads
    fun parse(context: Context, date: String, format: InputFormat = InputFormat.ISO8601) = parse(date, format)

    /**
     * Returns null for a null input and for any string the chosen layout rejects, so callers must
     * handle null rather than catch exceptions.
     */
    @JvmStatic
    @JvmOverloads
    fun parse(date: String?, format: InputFormat = InputFormat.ISO8601): Date? {
        if (date == null) {
            return null
        }
        return try {
            when (format) {
                // Accepts a date alone or a date followed by a time part.
                InputFormat.ISO8601 -> ISODateTimeFormat.dateOptionalTimeParser().parseDateTime(date).toDate()
                InputFormat.DATE_ONLY -> getDateFormatForType(Type.DATE_ONLY).parse(date)
                InputFormat.DATE_ONLY_PRETTY -> getDateFormatForType(Type.DATE_ONLY_PRETTY).parse(date)
                InputFormat.DATE_ONLY_PRETTY_SMALL -> getDateFormatForType(Type.DATE_ONLY_PRETTY_SMALL).parse(date)
                InputFormat.TIME_ONLY -> getDateFormatForType(Type.TIME_ONLY).parse(date)
                InputFormat.DATE_CARD -> {
                    // A month and two-digit year layout, non-lenient, so a month such as 13 fails
                    // and yields null.
                    val simpleDateFormat = SimpleDateFormat("MM/yy", LocaleHelper.get())
                    simpleDateFormat.isLenient = false
                    simpleDateFormat.parse(date)
                }
                InputFormat.WITHOUT_FUSE -> {
                    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", LocaleHelper.get())
                    simpleDateFormat.isLenient = false
                    simpleDateFormat.parse(date)
                }
            }
        } catch (e: Exception) {
            // Every parsing exception lands here; it is logged and turned into null.
            val tag = DateFormatter::class.java.simpleName
            Log.e(tag, "Error while parsing date \"$date\"")
            null
        }

    }

    /**
     * Compares calendar days rather than instants, so any time earlier or later on the current day
     * still counts as today.
     */
    @JvmStatic
    fun isToday(date: Date?): Boolean {
        if (date == null) return false
        return Days.daysBetween(DateTime.now().withTimeAtStartOfDay(),
            DateTime(date).withTimeAtStartOfDay()).days == 0
    }

    /**
     * True only from the next calendar day onward; a later hour today gives a difference of 0 and
     * returns false.
     */
    @JvmStatic
    fun isFuture(date: Date?): Boolean {
        if (date == null) return false
        return Days.daysBetween(DateTime.now().withTimeAtStartOfDay(),
            DateTime(date).withTimeAtStartOfDay()).days > 0
    }

    /**
     * Null passes through as null.
     */
    fun atStartOfDay(date: Date?): Date? {
        return date?.let { DateTime(it).withTimeAtStartOfDay().toDate() }
    }

    /**
     * DATE_ONLY and any Type not listed fall into the else branch. Each call builds a new
     * formatter instance.
     */
    private fun getDateFormatForType(type: Type): DateFormat {
        val dateFormat = when (type) {
            DateFormatter.Type.DATE_ONLY_PRETTY -> DateFormat.getDateInstance(DateFormat.FULL, LocaleHelper.get())
            DateFormatter.Type.DATE_ONLY_PRETTY_SMALL -> DateFormat.getDateInstance(DateFormat.LONG, LocaleHelper.get())
            DateFormatter.Type.TIME_ONLY -> DateFormat.getTimeInstance(DateFormat.SHORT, LocaleHelper.get())
            else -> {
                val dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, LocaleHelper.get())
                // Always show the full year
                if (dateFormat is SimpleDateFormat) {
                    // Widens the year field of the locale's short pattern, e.g. "dd/MM/yy" becomes
                    // "dd/MM/yyyy".
                    dateFormat.applyPattern(dateFormat.toPattern().replace("y+".toRegex(), "yyyy"))
                }
                dateFormat
            }
        }

        // Non-lenient, so impossible values such as a day of 32 fail when parsing instead of
        // rolling into the next month.
        dateFormat.isLenient = false
        return dateFormat
    }

    /**
     * days is the signed calendar-day gap from today. For example, three days back gives -3, which
     * reaches formatDifferenceInDays as 3. Gaps beyond seven days either way fall back to the
     * short date.
     */
    private fun compareDateToToday(context: Context, date: Date): String {
        val days = Days.daysBetween(DateTime.now().withTimeAtStartOfDay(), DateTime(date).withTimeAtStartOfDay()).days
        return when (days) {
            0 -> context.getString(R.string.label_today)
            1 -> context.getString(R.string.label_tomorow)
            -1 -> context.getString(R.string.label_yesterday)
            // Negative gaps are negated in the next branch, so the helper always receives a
            // positive count and picks the direction itself.
            2, 3, 4, 5, 6, 7 -> formatDifferenceInDays(context, date, days)
            -2, -3, -4, -5, -6, -7 -> formatDifferenceInDays(context, date, -days)
            else -> format(context, date, Type.DATE_ONLY)
        }
    }

    private fun formatDifferenceInDays(context: Context, date: Date, difference: Int): String {
        // The direction comes from comparing the current instant with the date, not from the sign
        // of the day count.
        return (if (Date().compareTo(date) > 0) {
            context.getString(R.string.label_some_days_ago, difference)
        } else {
            context.getString(R.string.label_some_days_ahead, difference)
        })
    }

    /**
     * Parses the string with from, then formats it; a string that fails to parse gives null and so
     * an empty result.
     */
    @JvmStatic
    @JvmOverloads
    fun format(context: Context, date: String, type: Type = Type.DATE_ONLY_PRETTY_SMALL, from: InputFormat = InputFormat.ISO8601): String {
        return format(context, parse(date, from), type)
    }

    /**
     * java.time is used here, hence the API level requirement.
     */
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.O)
    @JvmOverloads
    fun formatToTimeZone(date: Date): Date {
        val instant = date.toInstant()
        val currentZone = ZoneId.systemDefault()
        val myLocalID = ZoneId.of(currentZone.toString())

        instant.atOffset(ZoneOffset.UTC).atZoneSameInstant(myLocalID)
        val atZone = instant.atZone(ZoneId.systemDefault()).toInstant()

        return Date.from(atZone)
    }

    /**
     * Only whole units are shown, truncated. For example, 90 minutes gives toDays 0 and toHours 1,
     * so the result is the singular hour text.
     */
    @JvmStatic
    @JvmOverloads
    fun formatToRoundTime(StartDate: Date, EndDate: Date): String {
        // Diff subtracts its second argument from its first, so this is end minus start.
        val diff = Diff(EndDate, StartDate)
        val _diff = diff.diff
        val minutes = java.util.concurrent.TimeUnit.MILLISECONDS.toMinutes(diff.diff).toDouble().roundToLong()
        val hours = java.util.concurrent.TimeUnit.MILLISECONDS.toHours(_diff).toDouble().roundToLong()
        val days = java.util.concurrent.TimeUnit.MILLISECONDS.toDays(_diff).toDouble().roundToLong()

        // Picks the largest unit with a positive count. An end before the start, or a gap under
        // one minute, leaves all counts at zero or below and returns an empty string.
        return if (days > 0) {
            if (days == 1L) {
                "$days dia"

            } else {
                "$days dias"
            }
        } else if (hours > 0) {
            if (hours == 1L) {
                "$hours hora"
            } else {
                "$hours horas"
            }
        } else if (minutes > 0) {

            if (minutes == 1L) {
                "$minutes minuto"
            } else {
                "$minutes minutos"
            }
        } else {
            ""
        }
    }

    /**
     * Null dates render as an empty string.
     */
    @JvmStatic
    fun format(context: Context, date: Date?, type: Type = Type.DATE_ONLY_PRETTY_SMALL): String {
        if (date == null) {
            return ""
        }

        return when (type) {
            Type.DATE_ONLY_PRETTY, Type.DATE_ONLY_PRETTY_SMALL, Type.DATE_ONLY, Type.TIME_ONLY -> getDateFormatForType(
                type).format(date)
            Type.DATE_TIME -> format(context, date, Type.DATE_ONLY) + " " + format(context, date, Type.TIME_ONLY)
            Type.DATE_at_TIME -> context.getString(R.string.something_at_something, format(context, date, Type.DATE_ONLY),
                format(context, date, Type.TIME_ONLY))
            // Produces relative text such as today, tomorrow or a number of days for gaps of up to
            // seven days, and the short date otherwise.
            Type.DATE_TEXT -> compareDateToToday(context, date)
            Type.DATE_TEXT_AT_TIME -> context.getString(R.string.something_at_something, format(context, date, Type.DATE_TEXT),
                format(context, date, Type.TIME_ONLY))
            Type.DATE_PRETTY_at_TIME -> context.getString(R.string.something_at_something, format(context, date,
                Type.DATE_ONLY_PRETTY), format(context, date, Type.TIME_ONLY))
            Type.DATE_PRETTY_SMALL_at_TIME -> context.getString(R.string.something_at_something, format(context, date,
                Type.DATE_ONLY_PRETTY_SMALL), format(context, date, Type.TIME_ONLY))
            // Prints with milliseconds and the zone offset of Joda's default zone.
            Type.ISO8601 -> ISODateTimeFormat.dateTime().print(date.time)
            // No zone offset is written, and the formatter uses the platform default locale rather
            // than LocaleHelper's.
            Type.WITHOUT_FUSE -> {
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                simpleDateFormat.isLenient = false
                return simpleDateFormat.format(date)
            }
        }
    }

    /**
     * Context-free shortcut for the WITHOUT_FUSE and ISO8601 outputs of the Type-based format.
     */
    fun format(date: Date, noFuse: Boolean = false): String {
        return if (noFuse) {
            val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            simpleDateFormat.isLenient = false
            simpleDateFormat.format(date)
        } else {
            ISODateTimeFormat.dateTime().print(date.time)
        }
    }

    // Maps a Sunday-first, zero-based day index to JodaTime's ISO day of week (Monday = 1)
    @JvmStatic
    fun getDayOfWeek(dayOfWeek: Int): String = try {
        // For example, index 0 gives (0+6)%7+1 = 7 (Sunday) and index 1 gives 1 (Monday). Indexes
        // that map outside 1..7 throw, and the exception is turned into an empty string.
        ISOChronology.getInstance().dayOfWeek().getAsText((dayOfWeek + 6) % 7 + 1, LocaleHelper.get())
    } catch (e: Exception) {
        ""
    }

    /**
     * value is the unit's length in milliseconds. limit is how many of it make the next unit, used
     * to wrap counts. WEEKS has limit 0, so it never wraps.
     */
    enum class TimeUnit(val value: Long, @PluralsRes val plural: Int, val limit: Long) {
        SECONDS(1_000,
            R.plurals.n_seconds, limit = 60),
        MINUTES(1_000 * 60,
            R.plurals.n_minutes, limit = 60),
        HOURS(1_000 * 60 * 60,
            R.plurals.n_hours, limit = 24),
        DAYS(1_000 * 60 * 60 * 24,
            R.plurals.n_days, limit = 7),
        WEEKS(1_000*60*60*24*7,R.plurals.n_weeks,limit = 0);

        /**
         * Compares by declaration order, so it returns the coarser of the two units, never below
         * other.
         */
        fun orMinimum(other: TimeUnit) = if (this > other) this else other

        /**
         * Returns the finer of the two units, never above other.
         */
        fun orMaximum(other: TimeUnit) = if (this < other) this else other
    }

    /**
     * diff is a signed span in milliseconds; positive when the first date is later than the
     * second.
     */
    class Diff(var diff: Long) {

        /**
         * The end defaults to the current time, so a future start gives a positive diff.
         */
        @JvmOverloads
        constructor(start: Date, end: Date = Date()) : this(start.time - end.time)

        @JvmOverloads
        fun format(unit: TimeUnit, limit: Boolean = true): Int {
            // Integer division truncates. For example, a diff of 3,725,000 ms with MINUTES gives
            // 62, and wrapping by 60 leaves 2.
            val number = diff / unit.value
            // Wrapping drops the whole next-larger units, leaving only the remainder within this
            // unit.
            if (limit && unit.limit > 0) {
                return ((number) % unit.limit).toInt()
            }
            return number.toInt()
        }

        @JvmOverloads
        fun format(context: Context, unit: TimeUnit, limit: Boolean = true): String {
            // The same count selects the plural form and fills the placeholder.
            val number = diff / unit.value
            if (limit && unit.limit > 0) {
                return context.resources.getQuantityString(unit.plural, ((number) % unit.limit).toInt(), number % unit.limit)
            }
            return context.resources.getQuantityString(unit.plural, number.toInt(), number)


        }

        /**
         * Scans from WEEKS down to SECONDS and returns the first unit that fits at least once. For
         * example, 3,725,000 ms gives HOURS.
         */
        val maximumTimeUnit: TimeUnit
            get() {
                for (it in TimeUnit.values().reversed()) {
                    if (diff >= it.value) return it
                }
                // Spans shorter than a second, including negative ones, report SECONDS.
                return TimeUnit.SECONDS
            }
    }

    /**
     * Layouts accepted by parse; the DATE_ONLY, pretty and time values share the locale formatters
     * used for display.
     */
    enum class InputFormat {
        ISO8601,
        DATE_ONLY_PRETTY,
        DATE_ONLY_PRETTY_SMALL,
        DATE_ONLY,
        DATE_CARD,
        TIME_ONLY,
        WITHOUT_FUSE
    }

    /**
     * Output styles for format; the "at" variants join a date part and a time part through a
     * resource string.
     */
    enum class Type {
        DATE_TIME,
        DATE_at_TIME,
        DATE_ONLY,
        TIME_ONLY,
        DATE_ONLY_PRETTY,
        DATE_PRETTY_at_TIME,
        DATE_ONLY_PRETTY_SMALL,
        DATE_PRETTY_SMALL_at_TIME,
        ISO8601,
        DATE_TEXT,
        DATE_TEXT_AT_TIME,
        WITHOUT_FUSE
    }
}
