/*
 * Serializable shop holiday with an id, a date string and an optional reason.
 */
package com.valdetro.app.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ShopHoliday(
    val id: String,
    val date: String,
    val reason: String? = null
)
