/*
 * Formats epoch-millisecond timestamps as local dates, times and relative labels in several
 * languages, and computes local day, week and month boundaries. Every formatter goes through
 * parts, which shifts the timestamp by a fixed three-hour offset and counts years and months
 * forward from 1970 to get calendar fields; the name tables are indexed by those fields. The
 * boundary helpers subtract whole days from startOfDay and use parts only for the weekday or the
 * day of the month. The relative labels read the clock through now and fall back to dateShort
 * after two days.
 */
package com.valdetro.app.core.util

import com.valdetro.app.core.i18n.Lang

/**
 * Date helpers. Timestamps are epoch milliseconds; local time uses a fixed
 * UTC+3 offset (no DST). Calendar math is done by hand.
 */
object Dates {
    private const val HOUR = 3_600_000L
    private const val DAY = 86_400_000L

    private val monthsSw = listOf("Januari", "Februari", "Machi", "Aprili", "Mei", "Juni", "Julai", "Agosti", "Septemba", "Oktoba", "Novemba", "Desemba")
    private val monthsEn = listOf("January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December")
    private val daysSw = listOf("Jumatatu", "Jumanne", "Jumatano", "Alhamisi", "Ijumaa", "Jumamosi", "Jumapili")
    private val daysEn = listOf("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday")
    /**
     * Used for both Swahili and English, so shortDaysOf returns this same list for Lang.SW and
     * Lang.EN.
     */
    private val shortDays = listOf("Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun")

    // Additional-language tables (month, day and short day names).
    private val monthsEs = listOf("enero", "febrero", "marzo", "abril", "mayo", "junio", "julio", "agosto", "septiembre", "octubre", "noviembre", "diciembre")
    private val daysEs = listOf("lunes", "martes", "miércoles", "jueves", "viernes", "sábado", "domingo")
    private val shortDaysEs = listOf("lun", "mar", "mié", "jue", "vie", "sáb", "dom")
    private val monthsFr = listOf("janvier", "février", "mars", "avril", "mai", "juin", "juillet", "août", "septembre", "octobre", "novembre", "décembre")
    private val daysFr = listOf("lundi", "mardi", "mercredi", "jeudi", "vendredi", "samedi", "dimanche")
    private val shortDaysFr = listOf("lun", "mar", "mer", "jeu", "ven", "sam", "dim")
    private val monthsAr = listOf("يناير", "فبراير", "مارس", "أبريل", "مايو", "يونيو", "يوليو", "أغسطس", "سبتمبر", "أكتوبر", "نوفمبر", "ديسمبر")
    private val daysAr = listOf("الاثنين", "الثلاثاء", "الأربعاء", "الخميس", "الجمعة", "السبت", "الأحد")
    private val shortDaysAr = listOf("اثن", "ثلا", "أرب", "خمي", "جمع", "سبت", "أحد")

    /**
     * Every month table starts with January, so callers index it with month minus 1, because parts
     * returns months 1 to 12.
     */
    fun monthsOf(lang: Lang): List<String> = when (lang) {
        Lang.SW -> monthsSw; Lang.EN -> monthsEn; Lang.ES -> monthsEs; Lang.FR -> monthsFr; Lang.AR -> monthsAr
    }

    /**
     * Day tables start with Monday to match the weekday from parts, where 0 is Monday and 6 is
     * Sunday.
     */
    fun daysOf(lang: Lang): List<String> = when (lang) {
        Lang.SW -> daysSw; Lang.EN -> daysEn; Lang.ES -> daysEs; Lang.FR -> daysFr; Lang.AR -> daysAr
    }

    fun shortDaysOf(lang: Lang): List<String> = when (lang) {
        Lang.SW -> shortDays; Lang.EN -> shortDays; Lang.ES -> shortDaysEs; Lang.FR -> shortDaysFr; Lang.AR -> shortDaysAr
    }

    /** Long date in any [Lang] for the month/weekday names ("Ijumaa, 5 Juni 2026"). */
    fun dateLongFor(epochMs: Long, lang: Lang): String {
        val p = parts(epochMs)
        return "${daysOf(lang)[p.weekday]}, ${p.day} ${monthsOf(lang)[p.month - 1]} ${p.year}"
    }

    /** "June 2026" in any [Lang]. */
    fun monthYearFor(epochMs: Long, lang: Lang): String {
        val p = parts(epochMs)
        return "${monthsOf(lang)[p.month - 1]} ${p.year}"
    }

    /** Short weekday name for index 0=Mon..6=Sun, localized to [lang]. */
    fun dayNameFor(index: Int, lang: Lang): String = shortDaysOf(lang)[index.coerceIn(0, 6)]

    /** Loosely-localized relative time ("2 h ago" style across languages). */
    fun relativeFor(epochMs: Long, lang: Lang): String {
        // Integer division truncates, so 90 minutes ago gives mins = 90 and then h = 1, shown as
        // "1 h ago". A timestamp in the future gives a negative value and lands in the first
        // branch.
        val mins = (now() - epochMs) / 60_000
        return when {
            mins < 1 -> when (lang) { Lang.SW -> "sasa hivi"; Lang.EN -> "just now"; Lang.ES -> "ahora mismo"; Lang.FR -> "à l'instant"; Lang.AR -> "الآن" }
            mins < 60 -> when (lang) { Lang.SW -> "dakika $mins zilizopita"; Lang.EN -> "$mins min ago"; Lang.ES -> "hace $mins min"; Lang.FR -> "il y a $mins min"; Lang.AR -> "قبل $mins دقيقة" }
            mins < 24 * 60 -> { val h = mins / 60; when (lang) { Lang.SW -> "saa $h zilizopita"; Lang.EN -> "$h h ago"; Lang.ES -> "hace $h h"; Lang.FR -> "il y a $h h"; Lang.AR -> "قبل $h ساعة" } }
            // Anything from 24 up to 48 hours old counts as yesterday, whatever the calendar day
            // is.
            mins < 2 * 24 * 60 -> when (lang) { Lang.SW -> "jana"; Lang.EN -> "yesterday"; Lang.ES -> "ayer"; Lang.FR -> "hier"; Lang.AR -> "أمس" }
            else -> dateShort(epochMs)
        }
    }

    /**
     * Fields are in local time: month is 1 to 12, day is 1-based, and weekday is 0 for Monday
     * through 6 for Sunday.
     */
    data class Parts(val year: Int, val month: Int, val day: Int, val hour: Int, val minute: Int, val weekday: Int)

    private fun parts(epochMs: Long, offsetHours: Int = 3): Parts {
        val local = epochMs + offsetHours * HOUR
        var days = local / DAY
        var rem = local % DAY
        /**
         * Corrects truncating division so that rem falls in 0 until DAY and days rounds down.
         */
        if (rem < 0) { rem += DAY; days -= 1 }
        val hour = (rem / HOUR).toInt()
        val minute = ((rem % HOUR) / 60_000).toInt()

        /**
         * Walks forward one year at a time. For example, days = 365 uses up all of 1970 and leaves
         * d = 0 in 1971, which gives 1 January 1971.
         */
        var y = 1970
        var d = days
        while (true) {
            val inYear = if (isLeap(y)) 366 else 365
            if (d < inYear) break
            d -= inYear; y++
        }
        val mdays = if (isLeap(y)) intArrayOf(31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31)
        else intArrayOf(31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31)
        var m = 0
        /**
         * Takes away whole months until d falls inside month m. The leap-year table gives February
         * 29 days.
         */
        while (m < 12 && d >= mdays[m]) { d -= mdays[m]; m++ }
        /**
         * d counts from 0 within the month, so add 1 to get the day of the month.
         */
        val day = (d + 1).toInt()
        // 1970-01-01 was a Thursday. Mon=0..Sun=6.
        val weekday = (((days + 3) % 7).toInt()).let { if (it < 0) it + 7 else it }
        return Parts(y, m + 1, day, hour, minute, weekday)
    }

    /**
     * Gregorian rule: 1900 is not a leap year, 2000 is.
     */
    private fun isLeap(y: Int): Boolean = (y % 4 == 0 && y % 100 != 0) || y % 400 == 0

    /** Current time as epoch ms. */
    fun now(): Long = currentTimeMillis()

    /** "Ijumaa, 5 Juni 2026" or "Sunday, 7 June 2026". */
    fun dateLong(epochMs: Long, swahili: Boolean = true): String {
        val p = parts(epochMs)
        // Uses only the Swahili or English tables. The output matches dateLongFor with Lang.SW or
        // Lang.EN.
        return if (swahili) "${daysSw[p.weekday]}, ${p.day} ${monthsSw[p.month - 1]} ${p.year}"
        else "${daysEn[p.weekday]}, ${p.day} ${monthsEn[p.month - 1]} ${p.year}"
    }

    /** "05/06/2026". */
    fun dateShort(epochMs: Long): String {
        val p = parts(epochMs)
        // Puts the day first, as dd/MM/yyyy, with day and month padded to two digits.
        return "${p.day.toString().padStart(2, '0')}/${p.month.toString().padStart(2, '0')}/${p.year}"
    }

    /** "Juni 2026" / "June 2026". */
    fun monthYear(epochMs: Long, swahili: Boolean = true): String {
        val p = parts(epochMs)
        return if (swahili) "${monthsSw[p.month - 1]} ${p.year}" else "${monthsEn[p.month - 1]} ${p.year}"
    }

    /** Day-of-week label, 0=Mon..6=Sun. */
    fun dayName(index: Int): String = shortDays[index.coerceIn(0, 6)]

    /** "12:40" (24h). */
    fun timeHm(epochMs: Long): String {
        val p = parts(epochMs)
        return "${p.hour.toString().padStart(2, '0')}:${p.minute.toString().padStart(2, '0')}"
    }

    /** Loose relative label: "saa 3 zilizopita" / "dakika 20 zilizopita" / "jana". */
    fun relative(epochMs: Long, swahili: Boolean = true): String {
        // Same limits as relativeFor, limited to Swahili or English.
        val mins = (now() - epochMs) / 60_000
        return when {
            mins < 1 -> if (swahili) "sasa hivi" else "just now"
            mins < 60 -> if (swahili) "dakika $mins zilizopita" else "$mins min ago"
            mins < 24 * 60 -> {
                val h = mins / 60
                if (swahili) "saa $h zilizopita" else "$h h ago"
            }
            mins < 2 * 24 * 60 -> if (swahili) "jana" else "yesterday"
            else -> dateShort(epochMs)
        }
    }

    /** Epoch ms of the start of the local day containing [epochMs]. */
    fun startOfDay(epochMs: Long = now()): Long {
        val local = epochMs + 3 * HOUR
        // Shifts to local time, rounds down to a whole day, then shifts back. For epochMs 0, local
        // is 3 h, which becomes 0 and then -3 h, so local midnight falls at 21:00 UTC.
        return (local / DAY) * DAY - 3 * HOUR
    }

    fun startOfWeek(epochMs: Long = now()): Long {
        val p = parts(epochMs)
        // Weeks start on Monday: a Thursday (weekday 3) steps back three days.
        return startOfDay(epochMs) - p.weekday * DAY
    }

    fun startOfMonth(epochMs: Long = now()): Long {
        val p = parts(epochMs)
        // On day 5, this steps back four days to the first of the month.
        return startOfDay(epochMs) - (p.day - 1) * DAY
    }

    /** Epoch ms of `n` days before the start of the day containing [from]. */
    fun daysAgo(n: Int, from: Long = now()): Long = startOfDay(from) - n * DAY

    /** ISO `yyyy-MM-dd` in local time. */
    fun isoDate(epochMs: Long): String {
        val p = parts(epochMs)
        // Month and day are padded to two digits. The year is printed as is.
        return "${p.year}-${p.month.toString().padStart(2, '0')}-${p.day.toString().padStart(2, '0')}"
    }
}
