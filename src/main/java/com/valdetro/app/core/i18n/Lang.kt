package com.valdetro.app.core.i18n

/** The five languages ValdeTro supports. Default is Swahili. */
enum class Lang(val code: String, val nativeName: String, val englishName: String, val isRtl: Boolean = false) {
    SW("sw", "Kiswahili", "Swahili"),
    EN("en", "English", "English"),
    ES("es", "Español", "Spanish"),
    FR("fr", "Français", "French"),
    AR("ar", "العربية", "Arabic", isRtl = true);

    /** Short uppercase badge, e.g. "SW". */
    val badge: String get() = code.uppercase()

    /**
     * Cycles in declaration order and wraps, so AR toggles back to SW.
     */
    fun toggle(): Lang = entries[(ordinal + 1) % entries.size]

    companion object {
        /**
         * Matches case-insensitively; null or unknown codes fall back to SW.
         */
        fun fromCode(code: String?): Lang = entries.firstOrNull { it.code.equals(code, true) } ?: SW
    }
}
