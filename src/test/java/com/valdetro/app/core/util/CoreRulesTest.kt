/*
 * Checks the Money, Phone and Dates helpers with fixed inputs. These cover formatting, rounding
 * and parsing of amounts, Tanzanian phone validation and conversion, and day, week and month
 * boundaries reckoned in East Africa time.
 */
package com.valdetro.app.core.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class CoreRulesTest {
    @Test
    fun moneyFormatsParsesAndRounds() {
        assertEquals("1,234,567.50", Money.format(1234567.5))
        // At the default two decimals, 1.999 rounds up to 2.00. With zero decimals, -999.6 rounds
        // to -1,000, keeping both the sign and the separator.
        assertEquals("2.00", Money.format(1.999))
        assertEquals("-1,000", Money.format(-999.6, 0))
        assertEquals("1234567.50", Money.plain(1234567.5))
        assertEquals("12K", Money.formatShort(12345.0))
        assertEquals("1.5M", Money.formatShort(1_500_000.0))
        // Parsing trims spaces and drops thousands separators, while non-numeric text and null
        // both give 0.0.
        assertEquals(1250.5, Money.parse(" 1,250.5 "), 0.0)
        assertEquals(0.0, Money.parse("abc"), 0.0)
        assertEquals(0.0, Money.parse(null), 0.0)
        // A change from 0 to 5 is reported as 100 percent instead of dividing by zero.
        assertEquals(100.0, Money.percentChange(5.0, 0.0), 0.0)
    }

    @Test
    fun tanzanianPhonesValidateAndTakeTheBackendForm() {
        val tz = Country.TZ
        assertTrue(Phone.isValid("0712345678", tz))
        assertTrue(Phone.isValid("+255 712 345 678", tz))
        // Rejected: a number starting 08, then one that is a digit short.
        assertFalse(Phone.isValid("0812345678", tz))
        assertFalse(Phone.isValid("071234567", tz))
        assertEquals("0712345678", Phone.forBackend("+255712345678", tz))
        assertEquals("+255712345678", Phone.e164("0712 345 678", tz))
        assertEquals("0712 345 678", Phone.pretty("255712345678", tz))
        assertEquals(Country.TZ, Phone.guessCountry("255712345678"))
        // A prefix of 44 matches no supported country, so guessCountry returns null.
        assertNull(Phone.guessCountry("44"))
        assertFalse(Phone.looksLikePhone("a@b.co"))
    }

    @Test
    fun datesUseEastAfricaDaysForReportRanges() {
        // 2026-06-05 22:30 UTC is already 6 June, 01:30 in Dar es Salaam (UTC+3).
        val t = 1780698600000L
        assertEquals("2026-06-06", Dates.isoDate(t))
        assertEquals("2026-06-06", Dates.isoDate(Dates.startOfDay(t)))
        // Seven local days before 6 June is 30 May.
        assertEquals("2026-05-30", Dates.isoDate(Dates.daysAgo(7, t)))
        // 6 June falls in the week that starts on Monday 1 June, which is also the first of the
        // month.
        assertEquals("2026-06-01", Dates.isoDate(Dates.startOfWeek(t)))
        assertEquals("2026-06-01", Dates.isoDate(Dates.startOfMonth(t)))
        assertEquals("2024-02-29", Dates.isoDate(1709208000000L))
    }
}
