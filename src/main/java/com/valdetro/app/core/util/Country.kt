package com.valdetro.app.core.util

/**
 * Countries the phone picker offers. [nationalLength] is the subscriber number without trunk "0";
 * [mobilePrefixes] holds the digits a mobile subscriber number may start with.
 */
enum class Country(
    val iso: String,
    val title: String,
    val dial: String,
    val nationalLength: Int,
    val mobilePrefixes: String,
) {
    TZ("TZ", "Tanzania", "+255", 9, "67");

    /** The dial code without "+". */
    val dialDigits: String get() = dial.removePrefix("+")
}
