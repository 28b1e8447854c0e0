/*
 * Serializable hours for one day, rendered as a display label.
 */
package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ShopDayHours(
    val open: String? = null,
    val close: String? = null,
    val closed: Boolean? = null
) {
    val label: String get() {
        if (closed == true) return "—"
        // Null times default: open null, close 18:00 gives 08:00 – 18:00.
        return "${open ?: "08:00"} – ${close ?: "20:00"}"
    }
}
