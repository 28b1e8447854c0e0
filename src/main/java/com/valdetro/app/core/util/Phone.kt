package com.valdetro.app.core.util

/**
 * Country-code aware phone handling.
 *
 * Stored/displayed rule: the user enters only the national number; the
 * country code is borne by the picker. Backend stores TZ numbers with a
 * trunk "0" prefix and other countries' numbers with their dialing digits.
 */
object Phone {

    /** Keep only digits. */
    fun digits(raw: String): String = raw.filter { it.isDigit() }

    /**
     * The national (subscriber) portion: digits with any leading country dialing
     * code and/or trunk "0" stripped.
     */
    fun national(raw: String, country: Country): String {
        var n = digits(raw)
        // Only strip a country code when it would leave at least nationalLength
        // digits; otherwise the number IS a short local number that merely
        // starts with the code's digits (e.g. dial "1" + local "12345…").
        if (n.length > country.nationalLength && n.startsWith(country.dialDigits)) {
            n = n.removePrefix(country.dialDigits)
        }
        // strip any remaining leading trunk zeros (tolerant only when there's room)
        while (n.length > country.nationalLength && n.startsWith("0")) n = n.substring(1)
        return n
    }

    /** E.164 international form: dial code + national number. */
    fun e164(raw: String, country: Country): String {
        val n = national(raw, country)
        // An empty national part gives "" rather than a bare dial code.
        if (n.isEmpty()) return ""
        return country.dial + n
    }

    /**
     * Backend storage form: "0" trunk prefix for TZ,
     * raw dialing digits + national number for other countries.
     */
    fun forBackend(raw: String, country: Country): String {
        val n = national(raw, country)
        if (n.isEmpty()) return ""
        // For TZ the dial code is replaced by the trunk "0". Other countries keep their dial
        // digits without "+".
        val prefix = if (country == Country.TZ) "0" else country.dialDigits
        return prefix + n
    }

    /** Loose validity: correct subscriber length + plausible mobile leading digit. */
    fun isValid(raw: String, country: Country): Boolean {
        val n = national(raw, country)
        if (n.length != country.nationalLength) return false
        // The length check runs first, so first() only sees a number of exactly nationalLength
        // digits.
        return n.first() in country.mobilePrefixes
    }

    private fun group(n: String): String {
        // Eight digits split 4+4. Otherwise groups of three, with a short tail merged: 9 digits
        // give "712 345 678", 10 give "123 456 7890".
        if (n.length == 8) return "${n.take(4)} ${n.drop(4)}"
        val chunks = n.chunked(3).toMutableList()
        // fold a short trailing chunk into the one before it
        if (chunks.size > 1 && chunks.last().length < 3) {
            val tail = chunks.removeAt(chunks.lastIndex)
            chunks[chunks.lastIndex] = chunks.last() + tail
        }
        return chunks.joinToString(" ")
    }

    /**
     * Human display. TZ: "0" + grouped national number.
     * Other countries: dial code, a space, then the grouped national number.
     */
    fun pretty(raw: String, country: Country): String {
        val n = national(raw, country)
        if (n.isEmpty()) return ""
        val body = group(n)
        return if (country == Country.TZ) "0$body" else "${country.dial} $body"
    }

    /**
     * Does this look like a PHONE number (as opposed to an email / anything else)?
     */
    fun looksLikePhone(raw: String): Boolean {
        val trimmed = raw.trim()
        if (trimmed.isBlank() || trimmed.contains("@")) return false
        // Digits are counted across the whole input, so spaces, dashes or "+" don't matter.
        val digits = digits(raw)
        // at least 7 digits
        return digits.length >= 7
    }

    /**
     * Best-guess country for an unknown incoming number: the LONGEST dialing
     * code the number starts with wins. TZ trunk "0…" resolves to TZ.
     * Returns null when nothing matches.
     */
    fun guessCountry(raw: String): Country? {
        val d = digits(raw)
        if (d.isEmpty()) return null
        // A leading 0 always means TZ and is checked before any dial code.
        if (d.startsWith("0")) return Country.TZ // local TZ trunk form
        // Uses the same length rule as national(). When several codes match, the longest wins, and
        // no match gives null.
        return Country.entries
            .filter { d.length > it.nationalLength && d.startsWith(it.dialDigits) }
            .maxByOrNull { it.dialDigits.length }
    }
}
