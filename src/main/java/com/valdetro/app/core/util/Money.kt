package com.valdetro.app.core.util

import kotlin.math.abs
import kotlin.math.roundToLong

/**
 * Money formatting + change calculation. KMP-safe (no platform APIs).
 */
object Money {
    /** 1234567.5 -> "1,234,567.50" */
    fun format(value: Double, decimals: Int = 2): String {
        // Rounding first keeps the fraction from rounding up to a full unit: 1.999 becomes 2.0 and
        // prints "2.00", not "1.100".
        val rounded = if (decimals == 0) {
            value.roundToLong().toDouble()
        } else {
            val scale = pow10(decimals)
            (value * scale).roundToLong() / scale
        }
        val neg = rounded < 0
        val whole = abs(rounded).toLong()
        // roundToLong absorbs float error in the remainder, such as 0.07 * 100 giving
        // 7.000000000000001.
        val frac = ((abs(rounded) - whole) * pow10(decimals)).roundToLong()
        val wholeStr = group(whole)
        val body = if (decimals == 0) wholeStr else "$wholeStr.${frac.toString().padStart(decimals, '0')}"
        return if (neg) "-$body" else body
    }

    /** Raw numeric string without separators, e.g. for re-parsing into a field. */
    fun plain(value: Double, decimals: Int = 2): String =
        format(value, decimals).replace(",", "")

    /** Compact: 12345 -> "12K", 1_500_000 -> "1.5M" */
    fun formatShort(value: Double): String {
        val a = abs(value)
        return when {
            a >= 1_000_000_000 -> "${format(value / 1_000_000_000, 1)}B"
            a >= 1_000_000 -> "${format(value / 1_000_000, 1)}M"
            // From 10,000 to 999,999 the value is shown in whole thousands: 12345 gives "12K".
            // Below 10,000 the full value is shown: 9999 gives "9,999".
            a >= 10_000 -> "${format(value / 1_000, 0)}K"
            else -> format(value, 0)
        }
    }

    /** Parse tolerant: strips spaces/commas, returns 0.0 on failure. */
    fun parse(raw: String?): Double {
        if (raw.isNullOrBlank()) return 0.0
        return raw.replace(",", "").replace(" ", "").trim().toDoubleOrNull() ?: 0.0
    }

    /**
     * Currency label + amount, e.g. ("TZS", 125000) -> "TZS 125,000.00".
     */
    fun withCurrency(value: Double, currency: String = "TZS", decimals: Int = 2): String {
        return "$currency ${format(value, decimals)}"
    }

    /**
     * Signed percent change between two periods:
     * pct(now=1200, prev=1000) -> +20.0 ; negative means the current period
     * is lower. When the baseline is 0 it is treated as +100% growth if the
     * current value is non-zero, 0 if both are 0.
     */
    fun percentChange(current: Double, previous: Double): Double = when {
        // A zero baseline would divide by zero. Any non-zero current, including a negative one,
        // reports 100.
        previous == 0.0 -> if (current == 0.0) 0.0 else 100.0
        else -> (current - previous) / abs(previous) * 100.0
    }

    /**
     * Takes a non-negative value only, so the sign is handled by the caller: 1234567 gives
     * "1,234,567".
     */
    private fun group(n: Long): String {
        val s = n.toString()
        if (s.length <= 3) return s
        val sb = StringBuilder()
        s.reversed().forEachIndexed { i, c ->
            if (i != 0 && i % 3 == 0) sb.append(',')
            sb.append(c)
        }
        return sb.reverse().toString()
    }

    /**
     * Any n of 0 or less gives 1.0.
     */
    private fun pow10(n: Int): Double {
        var r = 1.0
        repeat(n) { r *= 10.0 }
        return r
    }
}
